/*
 * Pairs a string with a Boolean flag in public, mutable fields.
 */
package unnamed;

public class TextFlag {
    public String text;
    public Boolean flag;

    public TextFlag(String text, Boolean flag) {
        this.text = text;
        this.flag = flag;
    }
}
