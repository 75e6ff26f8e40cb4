/*
 * Stand-in for uk.co.senab.photoview.PhotoViewAttacher (not served by a package registry), written
 * for this app from its caller, PhotoPagerAdapter: only the listener that PhotoView tells of its turns.
 */
package uk.co.senab.photoview;

public final class PhotoViewAttacher {

	private PhotoViewAttacher() {
	}

	public interface OnRotationListener {
		/** The view was turned; degrees is its whole turn now. */
		void onRotated(float degrees, boolean hasRotated);
	}
}
