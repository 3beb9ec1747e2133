package unnamed;

/** Told when the loaded program or its data checkpoint changes. */
public interface MemoryListener {
    void memoryChanged();
}
