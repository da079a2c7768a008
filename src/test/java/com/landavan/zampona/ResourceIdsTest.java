/*
 * Reads the R.java that aapt generated under target. For each "int name=0x..." constant in each
 * class body it finds, it looks up the field of the same name on the compiled R class by
 * reflection and asserts that both ids are equal. The final count makes sure the regexes actually
 * matched something, so the test cannot pass without checking anything.
 */
package com.landavan.zampona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * aapt's R, made by the build from src/main/res, gives every resource the id of the committed R.
 */
public class ResourceIdsTest {

    @Test
    public void aaptGivesEachResourceItsCommittedId() throws Exception {
        String generated = new String(Files.readAllBytes(Paths.get("target/aapt/gen/com/landavan/zampona/R.java")), "UTF-8");
        Matcher type = Pattern.compile("class (\\w+) \\{([^}]*)\\}").matcher(generated);
        int checked = 0;
        while (type.find()) {
            Matcher id = Pattern.compile("int (\\w+)=(0x[0-9a-f]+);").matcher(type.group(2));
            while (id.find()) {
                // The nested class is reached by its binary name with a dollar sign, and
                // getInt(null) reads the static field.
                int committed = Class.forName("com.landavan.zampona.R$" + type.group(1)).getField(id.group(1)).getInt(null);
                assertEquals(type.group(1) + "." + id.group(1), committed, Integer.decode(id.group(2)).intValue());
                checked++;
            }
        }
        assertTrue(checked > 50);
    }
}
