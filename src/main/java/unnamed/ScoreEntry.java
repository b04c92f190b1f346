/*
 * Holds one score-table row: a `value` with a `label`, plus `sortKey`, which is the value
 * right-aligned in six characters. `secondary` and `tertiary` act as tie-breakers in `compareTo`.
 */
package unnamed;

public class ScoreEntry {
    public int value;
    public String label;
    public int secondary = -1;
    public int tertiary = -1;
    public String sortKey;

    public ScoreEntry() {
        this.value = 0;
        this.label = " -";
        this.sortKey = this.padNumber(this.value, 6);
    }

    public void set(String label, int value) {
        this.label = label;
        this.value = value;
        this.sortKey = this.padNumber(value, 6);
    }

    /**
     * Left-pads with spaces: 42 becomes four spaces followed by "42". Numbers longer than `width`
     * get no padding.
     */
    private String padNumber(int number, int width) {
        StringBuffer buffer = new StringBuffer(width);
        String digits = Integer.toString(number);

        for (int remaining = width - digits.length(); remaining > 0; --remaining) {
            buffer.append(" ");
        }

        buffer.append(digits);
        return buffer.toString();
    }

    public void reset() {
        this.label = " -";
        this.value = 0;
        this.sortKey = this.padNumber(this.value, 6);
    }

    /**
     * Returns 1 when this entry ranks higher, 2 when lower, 0 on a full tie. A bigger `value`
     * wins, then a bigger `secondary`, then a smaller `tertiary`.
     */
    public int compareTo(ScoreEntry other) {
        return (this.value > other.value ? 1 : (this.value < other.value ? 2 : (this.secondary > other.secondary ? 1 : (this.secondary < other.secondary ? 2 : (this.tertiary < other.tertiary ? 1 : (this.tertiary > other.tertiary ? 2 : 0))))));
    }
}
