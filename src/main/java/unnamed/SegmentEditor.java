/*
 * Presents memory as a table by forwarding every table call to the memory model, and keeps the
 * program as regions, each a run of instruction lines or data lines. Memory writes arrive at
 * update, where each region turns them into changes to its own lines. Text is assembled by trying
 * each opcode's format as a regular expression built from its print formats. load parses a file
 * into lines or byte runs before replacing the regions and labels, and save writes the regions
 * back as assembly.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;
import java.util.Vector;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoableEdit;
import javax.swing.undo.UndoableEditSupport;

/**
 * The program being edited: the memory seen as a table, split into instruction and data regions.
 * Assembles a line by reading the instruction set's formats backwards; loads .s and .machine files
 * and saves .s files.
 */
public class SegmentEditor extends ObservableTableModel implements Observer {
  /**
   * Group 1 is the name and group 2 the rest of the line: "loop: addl %eax, %ebx" gives loop and "
   * addl %eax, %ebx".
   */
  private static final Pattern LABEL = Pattern.compile("([A-Za-z_.][\\w.]*)\\s*:(.*)");
  /**
   * "0x10: 30f2" gives address 10 and digits 30f2; the digit group may be empty.
   */
  private static final Pattern MACHINE = Pattern.compile("0x([0-9a-fA-F]+)\\s*:\\s*([0-9a-fA-F]*)");

  final RegisterBase memory;
  final InstructionSetBase isa;
  private final AddressBook addressBook = new AddressBook(this);
  private final Vector<DataTable> regions = new Vector<DataTable>();
  private final UndoableEditSupport undoSupport = new UndoableEditSupport(this);
  private final Vector<ModifiedListener> modifiedListeners = new Vector<ModifiedListener>();
  private boolean modified;
  private String fileName;

  public SegmentEditor(RegisterBase memory, InstructionSetBase isa) {
    this.memory = memory;
    this.isa = isa;
    isa.setNames(addressBook.addressToName);
    memory.addObserver(this);
  }

  /**
   * Rows are memory addresses, and load reports its changes as (address, column 1).
   */
  @Override
  public Class<?> getColumnClass(int columnIndex) { return memory.getColumnClass(columnIndex); }
  @Override
  public int getColumnCount() { return memory.getColumnCount(); }
  @Override
  public String getColumnName(int columnIndex) { return memory.getColumnName(columnIndex); }
  @Override
  public int getRowCount() { return memory.getRowCount(); }
  @Override
  public Object getValueAt(int rowIndex, int columnIndex) { return memory.getValueAt(rowIndex, columnIndex); }
  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) { return memory.isCellEditable(rowIndex, columnIndex); }
  @Override
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) { memory.setValueAt(aValue, rowIndex, columnIndex); }
  @Override
  public void insertValuesAt(Object[] values, int row, int column) { memory.insertValuesAt(values, row, column); }

  /** A memory change: the lines it touches are refreshed and reported whole. */
  public void update(Observable o, Object arg) {
    for (DataTable region : regions) {
      // Each region keeps only the part of the change inside its own lines, and regions that are
      // not touched send nothing, so one write can produce several notifications.
      ChangeEvent change = region.toSegmentChange((ChangeEvent) arg);
      if (!change.getChanges().isEmpty())
        notifyChange(change);
    }
  }

  InstructionDecoder findDecoder(int address) { return isa.findEntry(new StateSnapshot(this, address)); }
  InstructionDecoder defaultDecoder() { return isa.getCurrent(); }
  Memory defaultMemory() { return isa.getCurrentState(); }
  InstructionDecoder decoderFor(int opcode) { return isa.getEntry(opcode); }

  /** Converts between the value of nBytes big-endian bytes and the value in the memory's byte order. */
  public int convertByteOrder(int value, int nBytes) { return isa.convertByteOrder(value, nBytes); }

  AddressBook getAddressBook() { return addressBook; }

  public Vector<DataTable> getRegions() { return regions; }

  void addCommand(UndoableEdit command) { undoSupport.postEdit(command); }

  @Override
  public void addUndoableEditListener(UndoableEditListener listener) {
    undoSupport.addUndoableEditListener(listener);
  }

  void setModified(boolean modified) {
    // Listeners run only when the flag flips; load and save notify them whatever the old value
    // was.
    if (this.modified != modified) {
      this.modified = modified;
      notifyModifiedListeners();
    }
  }

  public boolean isModified() { return modified; }

  public void addListener(ModifiedListener listener) { modifiedListeners.add(listener); }

  private void notifyModifiedListeners() {
    for (ModifiedListener listener : modifiedListeners)
      listener.onModifiedChanged();
  }

  /** The bytes were already moved by the lines' commits. */
  void growRange(int start, int delta, int end) { }

  /** Clears the delta bytes left behind at the old end. */
  void shrinkRange(int start, int delta, int end) { clear(end - delta + 1, delta); }

  private void clear(int address, int length) {
    Byte[] zeros = new Byte[length];
    Arrays.fill(zeros, (byte) 0);
    memory.insertValuesAt(zeros, address, 1);
  }

  /**
   * Assembles text into the instruction line at address, moving the following lines when its
   * length changes. Throws LabelException, with a message, when the text is no instruction or
   * names an unknown label.
   */
  void assemble(int address, String label, String text, String comment) {
    // Labels resolve through the address book. The line goes to each instruction region holding
    // address, and nothing is stored when no region does.
    InstructionLine line = encode(address, text, addressBook::findAddress, label, comment);
    for (DataTable region : regions)
      if (region.getMode() == SegmentKind.INSTRUCTIONS && region.segmentsByAddress.containsKey(address))
        region.addSegment(line);
  }

  private InstructionLine encode(int address, String text, Function<String, Integer> symbols,
      String label, String comment) {
    // Blank text assembles as nop.
    String source = text.trim().isEmpty() ? "nop" : text.trim();
    // Opcodes are tried in ascending order. The first wins whose mnemonic starts the text, whose
    // pattern matches and whose groups all parse. For example, "call *%eax" matches the pattern of
    // 0x80, but *%eax is no number, so 0x88 encodes it.
    for (int opcode = 0; opcode < 0x100; opcode++) {
      InstructionDecoder entry = isa.getEntry(opcode);
      if (entry == null || !source.startsWith(entry.matcher.lowFormat))
        continue;
      CompositeElement format = (CompositeElement) entry.getTarget();
      Matcher m = patternOf(format).matcher(source);
      if (!m.matches())
        continue;
      // fields not shown hold 0xF in a register nibble ("no register"), else 0
      int[] fields = new int[format.elements.length - 1];
      for (int i = 1; i < format.elements.length; i++)
        fields[i - 1] = format.elements[i].getSize() == 4 ? 0xF : 0;
      boolean ok = true;
      // Slot 0 shows element 0, the mnemonic, so it is skipped; one group that fails to parse
      // drops this opcode.
      for (int slot = 0; ok && slot < format.formatIndices.length; slot++) {
        int element = format.formatIndices[slot];
        if (element == 0)
          continue;
        // patternOf makes exactly one group per slot, so slot n's text is group n+1; an unknown
        // label throws from here and ends the search at once.
        Integer value = valueOf(format.elements[element], m.group(slot + 1), symbols);
        ok = value != null;
        if (ok)
          fields[element - 1] = value;
      }
      if (ok)
        return InstructionLine.createWithData(this, address, opcode, fields, label, comment);
    }
    throw new LabelException("Not an instruction: " + text.trim());
  }

  /** The text a format prints, as a pattern with one group per slot. */
  private static Pattern patternOf(CompositeElement format) {
    // For rmmovl the pattern is (rmmovl)\s+(G)\s*,\s*(G)\s*\(\s*(G)\s*\)\s*, where G matches
    // characters other than whitespace, commas and parentheses. Every format string must contain
    // %s, or substring throws.
    StringBuilder p = new StringBuilder();
    for (int slot = 0; slot < format.formatIndices.length; slot++) {
      String f = format.formats[slot];
      FormatElement element = format.elements[format.formatIndices[slot]];
      p.append(literal(f.substring(0, f.indexOf("%s"))));
      p.append(element instanceof OpcodeMatcher ?
          "(" + Pattern.quote(((OpcodeMatcher) element).lowFormat) + ")" : "([^\\s,()]+)");
      p.append(literal(f.substring(f.indexOf("%s") + 2)));
    }
    return Pattern.compile(p.toString());
  }

  private static String literal(String text) {
    // A whitespace-only literal demands at least one space, so addl%eax is refused. Other literals
    // allow spaces around each character, so 0x8( %ebx ) still matches.
    if (!text.isEmpty() && text.trim().isEmpty())
      return "\\s+";
    StringBuilder p = new StringBuilder();
    for (char c : text.trim().toCharArray())
      p.append("\\s*").append(Pattern.quote(String.valueOf(c))).append("\\s*");
    return p.toString();
  }

  private static Integer valueOf(FormatElement element, String text, Function<String, Integer> symbols) {
    // Register text must equal a name formatted with lowFormat, so %ebx gives 3; no match returns
    // null and this opcode is skipped.
    if (element instanceof LabelledFormatter) {
      LabelledFormatter f = (LabelledFormatter) element;
      for (Map.Entry<Integer, String> e : f.labels.entrySet())
        if (String.format(f.lowFormat, e.getValue()).equals(text))
          return e.getKey();
      return null;
    }
    return numberOf(text, symbols);
  }

  /** A number (decimal, 0x hex, negative, optionally after '$') or a label's address. */
  private static Integer numberOf(String text, Function<String, Integer> symbols) {
    // One leading $ is dropped, and a name goes to symbols; an unknown name throws instead of
    // returning null. Long.decode reads a leading 0 as octal, so 010 is 8, and intValue keeps the
    // low 32 bits, so 0xffffffff gives -1.
    String t = text.startsWith("$") ? text.substring(1) : text;
    if (t.matches("[A-Za-z_.][\\w.]*")) {
      Integer address = symbols.apply(t);
      if (address == null)
        throw new LabelException("Unknown label: " + t);
      return address;
    }
    try {
      return Long.decode(t).intValue();
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /**
   * Replaces the program by the one in a .s (assembly) or .machine (0xADDR: HEXBYTES) file.
   */
  public void load(String fileName) throws IOException {
    // Parsing finishes before the old regions and labels are cleared, so a file that fails to
    // parse throws before anything is dropped.
    List<String> text = Files.readAllLines(Paths.get(fileName));
    Vector<ProgramLine> lines = new Vector<ProgramLine>();
    BitSet starts = new BitSet();
    TreeMap<Integer, byte[]> runs = new TreeMap<Integer, byte[]>();
    if (fileName.endsWith(".machine"))
      readMachine(text, runs);
    else
      readAssembly(text, lines, starts);

    for (DataTable region : regions)
      if (region.getLength() > 0)
        clear(region.getFirstAddress(), region.getLength());
    regions.clear();
    addressBook.clear();

    // The first line is always flagged, so lastElement always has a region; a .machine file leaves
    // lines empty.
    for (int i = 0; i < lines.size(); i++) {
      if (starts.get(i))
        regions.add(lines.get(i) instanceof InstructionLine ? new ListingTableModel(this) : new DataRegion(this));
      regions.lastElement().addSegment(lines.get(i));
    }
    // Runs come in address order, and a run that begins where the previous one ended joins its
    // region. Runs at 0x0 of 6 bytes and at 0x6 of 4 bytes list as one region, 0x0 to 0xa. The
    // first call, with end -1, lists nothing.
    int start = 0, end = -1;
    for (Map.Entry<Integer, byte[]> run : runs.entrySet()) {
      Byte[] bytes = new Byte[run.getValue().length];
      for (int i = 0; i < bytes.length; i++)
        bytes[i] = run.getValue()[i];
      memory.insertValuesAt(bytes, run.getKey(), 1);
      if (run.getKey() != end) {
        listInstructions(start, end);
        start = run.getKey();
      }
      end = run.getKey() + bytes.length;
    }
    listInstructions(start, end);
    // Sorted by first address, which is the order save writes them in.
    regions.sort((a, b) -> Integer.compare(a.getFirstAddress(), b.getFirstAddress()));

    this.fileName = fileName;
    modified = false;
    notifyModifiedListeners();
    Vector<IndexChange> changes = new Vector<IndexChange>();
    for (DataTable region : regions)
      for (int a = region.getFirstAddress(); a < region.getFirstAddress() + region.getLength(); a++)
        changes.add(new IndexChange(a, 1));
    notifyChange(new ChangeEvent(ChangeType.WRITE_BY_USER, changes));
  }

  /** Lists the bytes from start to end as a region of instructions, as they are in memory. */
  private void listInstructions(int start, int end) {
    if (end <= start)
      return;
    Vector<ProgramLine> lines = new Vector<ProgramLine>();
    // Each line's length advances the address, so the last line may reach past end; bytes that
    // decode as no instruction become an empty line.
    for (int address = start; address < end; address += lines.lastElement().getByteLength()) {
      InstructionLine line = InstructionLine.tryCreate(this, address, "", "");
      lines.add(line != null ? line : InstructionLine.createEmpty(this, address, "", ""));
    }
    DataTable region = new ListingTableModel(this);
    region.replaceSegments(null, lines);
    regions.add(region);
  }

  private static void readMachine(List<String> text, Map<Integer, byte[]> runs) throws IOException {
    for (int n = 0; n < text.size(); n++) {
      String line = text.get(n).replaceFirst("\\|.*", "").trim();
      Matcher m = MACHINE.matcher(line);
      if (line.isEmpty())
        continue;
      // Odd digit counts are refused; "0x10: 30f2" stores two bytes at 0x10, and errors name the
      // 1-based line.
      if (!m.matches() || m.group(2).length() % 2 != 0)
        throw new IOException("line " + (n + 1) + ": not 0xADDR: HEXBYTES");
      byte[] bytes = new byte[m.group(2).length() / 2];
      for (int i = 0; i < bytes.length; i++)
        bytes[i] = (byte) Integer.parseInt(m.group(2).substring(2 * i, 2 * i + 2), 16);
      // An address with no bytes stores nothing, and a repeated address replaces the earlier run.
      if (bytes.length > 0)
        runs.put(Integer.parseInt(m.group(1), 16), bytes);
    }
  }

  /**
   * Assembles in two passes, the first finding the labels' addresses. A region starts at each
   * .pos and where instructions and data alternate. A label followed by no line gets a .long 0.
   */
  private void readAssembly(List<String> text, Vector<ProgramLine> lines, BitSet starts) throws IOException {
    Map<String, Integer> symbols = new HashMap<String, Integer>();
    for (int pass = 0; pass < 2; pass++) {
      // Pass 0 reads every name as 0 while collecting label addresses; pass 1 rebuilds all lines
      // with the real addresses, so a label may be used before it is defined.
      Function<String, Integer> lookup = pass == 0 ? name -> 0 : symbols::get;
      lines.clear();
      starts.clear();
      int address = 0;
      String label = "";
      boolean start = true;
      // One extra step past the file, with empty text, flushes a pending label as a .pos does.
      for (int n = 0; n <= text.size(); n++) {
        String source = n < text.size() ? text.get(n) : "";
        int hash = source.indexOf('#');
        String comment = hash < 0 ? "" : source.substring(hash + 1).trim();
        String code = (hash < 0 ? source : source.substring(0, hash)).trim();
        Matcher m = LABEL.matcher(code);
        if (m.matches()) {
          // A label alone on its line stays pending and goes to the next line that produces
          // output, even across an .align.
          label = m.group(1);
          code = m.group(2).trim();
        }
        String[] words = code.split("\\s+", 2);
        boolean end = n == text.size() || words[0].equals(".pos");
        if (code.isEmpty() && !end)
          continue;
        try {
          ProgramLine line = null;
          int next = -1;
          if (end) {
            if (!label.isEmpty())
              line = DataLine.fromRaw(this, address, 0, 4, label, "");
            if (n < text.size())
              next = valueIn(words[1], lookup);
          } else if (words[0].equals(".align")) {
            int alignment = valueIn(words[1], lookup);
            // Rounds up: address 0x13 with .align 4 gives 0x14; .align 0 divides by zero and is
            // reported for that line.
            address = (address + alignment - 1) / alignment * alignment;
          } else if (words[0].matches("\\.(long|word|byte)")) {
            int size = words[0].equals(".long") ? 4 : words[0].equals(".word") ? 2 : 1;
            line = DataLine.fromRaw(this, address, valueIn(words[1], lookup), size, label, comment);
          } else
            line = encode(address, code, lookup, label, comment);

          if (line != null) {
            // start short-circuits, so lastElement is read only once a line exists.
            if (start || lines.lastElement() instanceof InstructionLine != line instanceof InstructionLine)
              starts.set(lines.size());
            // Labels are recorded in pass 0 only, at the address before the line, so a duplicate
            // is caught once.
            if (pass == 0 && !label.isEmpty() && symbols.put(label, address) != null)
              throw new LabelException("Duplicate label: " + label);
            lines.add(line);
            address += line.getByteLength();
            label = "";
            start = false;
          }
          // Applied after any pending label line has taken the old address; start then opens a new
          // region at the new one.
          if (next >= 0) {
            address = next;
            start = true;
          }
        } catch (RuntimeException e) {
          // Any runtime error, such as an unknown label or a missing operand, becomes an
          // IOException with the 1-based line number; the extra step past the file reports one
          // past the last line.
          throw new IOException("line " + (n + 1) + ": " + e.getMessage());
        }
      }
    }
  }

  private static int valueIn(String text, Function<String, Integer> symbols) {
    Integer value = numberOf(text.trim(), symbols);
    if (value == null)
      throw new LabelException("Not a value: " + text.trim());
    return value;
  }

  /** Saves the program as assembly to fileName (null: the file it was loaded from or last saved to). */
  public void save(String fileName) throws FileNotFoundException {
    if (fileName == null)
      fileName = this.fileName;
    PrintWriter out = new PrintWriter(fileName);
    int next = -1;
    for (DataTable region : regions)
      for (int i = 0; i < region.getRowCount(); i++) {
        ProgramLine line = region.getSegment(i);
        // A .pos is written at the first line and at each gap: lines at 0x0 of 6 bytes and at 0x6
        // need none between them, while a line at 0x20 gets .pos 0x20.
        if (line.getAddress() != next)
          out.printf(".pos 0x%x%n", line.getAddress());
        // Label, tab, assembly, then tab and # comment: the layout readAssembly splits back apart.
        out.print(line.getName().isEmpty() ? "" : line.getName() + ":");
        out.print("\t" + line.getAssembly());
        out.println(line.getComment().isEmpty() ? "" : "\t# " + line.getComment());
        next = line.getAddress() + line.getByteLength();
      }
    out.close();
    this.fileName = fileName;
    modified = false;
    notifyModifiedListeners();
  }

  /** A .s file name is known to save to. */
  public boolean canSave() {
    // Only .s names can be saved to, since save writes assembly; after a .machine load this is
    // false.
    return fileName != null && fileName.endsWith(".s");
  }
}
