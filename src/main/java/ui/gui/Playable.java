package ui.gui;

// An animation that can be played, stopped, paused and resumed.
interface Playable {
    void play();

    void stop();

    void pause();

    void resume();
}
