package uk.co.norrotec.modbus;

/**
 * How 32- and 64-bit values of holding and input registers are served.
 */
public class BigValueFlags {
    private final boolean littleEndian;
    private final boolean wordRegs;
    private final boolean wordCount;

    public BigValueFlags() {
        this(false, false, false);
    }

    /**
     * @param littleEndian least significant word first; false: most significant word first (the
     *            bytes inside a word stay big-endian)
     * @param wordRegs each 16-bit word has its own address (a 32-bit value at n fills n and n+1);
     *            false: one address holds the whole value
     * @param wordCount request quantities count 16-bit words; false: they count values
     */
    public BigValueFlags(boolean littleEndian, boolean wordRegs, boolean wordCount) {
        this.littleEndian = littleEndian;
        this.wordRegs = wordRegs;
        this.wordCount = wordCount;
    }

    public boolean getLittleEndian() {
        return littleEndian;
    }

    public boolean getWordRegs() {
        return wordRegs;
    }

    public boolean getWordCount() {
        return wordCount;
    }
}
