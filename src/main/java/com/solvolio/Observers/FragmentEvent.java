package com.solvolio.Observers;

/**
 * A screen that forwards its taps to a registered FragmentObserver.
 */
public interface FragmentEvent {
    /**
     * MainActivity.showScreen calls this before the screen is committed to the container.
     */
    void register(FragmentObserver observer);

    void refuse(FragmentObserver observer);

    void updateListMp3();
}
