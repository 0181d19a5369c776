package com.example.benny.ireg.Class;

/**
 * Implemented by fragments that want to handle the back button themselves.
 */
public interface BackButtonSupportFragment {

    /**
     * Called when the back button is pressed.
     * <p/>
     * The method returns a boolean, which indicates whether the fragment has
     * handled the event or not. If false is returned, the activity
     * should handle the event.
     *
     * @return true if the event is handled false otherwise.
     */
    boolean onBackPressed();

}
