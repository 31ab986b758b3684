// Stand-in for the class that the Paranoid build plugin generates from the strings that the code hides. It decodes
// nothing: each id gives a placeholder of its own, the id in decimal, the same every time.
package io.michaelrocks.paranoid;

public class Deobfuscator$tools$mediation$abashadow230$Release {
    public static String getString(long id) {
        // Where the Paranoid-generated class returns the hidden string for an id, this returns the
        // id's own digits, so getString(-5L) gives "-5".
        return String.valueOf(id);
    }
}
