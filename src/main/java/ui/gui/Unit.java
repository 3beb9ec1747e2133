package ui.gui;

// Shares of the animation length, turned into 16 ms frames by Animator.toScreenUnits.
enum Unit {
    HOLD(0.25), FADE_OUT(0.5), TOOLTIP(1.0);

    final double value;

    Unit(double value) {
        this.value = value;
    }
}
