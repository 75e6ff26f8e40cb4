/*
 * Stand-in for the antistatic.spinnerwheel library (not served by Maven Central): the click
 * listener of the AbstractWheel stand-in beside it. Written for this project from its callers.
 */
package antistatic.spinnerwheel;

public interface OnWheelClickedListener {
	void onItemClicked(AbstractWheel wheel, int itemIndex);
}
