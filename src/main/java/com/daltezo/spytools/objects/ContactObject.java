/*
 * An empty serializable type that declares only its serial version.
 */
package com.daltezo.spytools.objects;

import java.io.Serializable;

public class ContactObject implements Serializable {

	private static final long serialVersionUID = 1L;
}
