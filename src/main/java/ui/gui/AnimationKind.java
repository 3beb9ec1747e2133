package ui.gui;

// What an animation shows: memory cells, registers or the instruction listing.
enum AnimationKind {
    MEMORY, REGISTER, INSTRUCTIONS
}
