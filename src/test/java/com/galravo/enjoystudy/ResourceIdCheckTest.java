package com.galravo.enjoystudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/**
 * Plain JUnit (no Robolectric): every resource that aapt put in the table (target/aapt/R.txt, written by
 * --output-text-symbols) must have the same id as the hand-made R.java, which is the one compiled.
 */
public class ResourceIdCheckTest {

    @Test
    public void everyAaptIdEqualsTheHandMadeRJava() throws Exception {
        // target/test-classes/../aapt/R.txt, whatever the build folder is called
        Path rTxt = Paths.get(ResourceIdCheckTest.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .getParent().resolve("aapt").resolve("R.txt");
        List<String> mismatches = new ArrayList<>();
        int checked = 0;
        for (String line : Files.readAllLines(rTxt, StandardCharsets.UTF_8)) {
            // "int id text 0x7f0b01a0" or "int[] styleable X { 0x7f010009 }" or "int styleable X_y 0"
            String[] parts = line.trim().split(" ", 4);
            if (parts.length < 4) continue;
            String kind = parts[0], type = parts[1], name = parts[2], value = parts[3].trim();
            Field f;
            try {
                f = Class.forName("com.galravo.enjoystudy.R$" + type).getField(name);
            } catch (ClassNotFoundException | NoSuchFieldException e) {
                mismatches.add(line + "  -> not in R.java");
                continue;
            }
            if (kind.equals("int[]")) {
                String inner = value.replace("{", "").replace("}", "").trim();
                int[] expected = inner.isEmpty() ? new int[0]
                        : java.util.Arrays.stream(inner.split(","))
                                .mapToInt(s -> Integer.decode(s.trim())).toArray();
                if (!java.util.Arrays.equals(expected, (int[]) f.get(null))) {
                    mismatches.add(line + "  -> R.java has " + java.util.Arrays.toString((int[]) f.get(null)));
                }
            } else {
                int expected = Integer.decode(value);
                int actual = f.getInt(null);
                if (expected != actual) {
                    mismatches.add(String.format("%s  -> R.java has 0x%08x", line, actual));
                }
            }
            checked++;
        }
        assertTrue("R.txt is empty", checked > 0);
        assertEquals("ids in the aapt-built table that differ from R.java:\n" + String.join("\n", mismatches),
                0, mismatches.size());
    }
}
