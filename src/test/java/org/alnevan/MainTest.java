/*
 * Runs the analyser's entry point end to end on small source trees built in a temporary folder,
 * then checks the CSV it writes. The run helper parses that CSV into a map keyed by class name, so
 * each test states its expected lines of code, summed complexity, maintainability index or comment
 * density for a named class.
 */
package org.alnevan;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class MainTest {
    @TempDir
    Path dir;

    /**
     * Paths are relative to dir/src, which run passes as the project root; missing parent folders
     * are created first.
     */
    private void write(String relative, String content) throws Exception {
        Path file = dir.resolve("src").resolve(relative);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    /** Runs the program on dir/src and returns the CSV rows keyed by class name. */
    private Map<String, String[]> run() throws Exception {
        Path csv = dir.resolve("out.csv");
        Main.main(new String[]{dir.resolve("src").toString(), csv.toString()});
        List<String> lines = Files.readAllLines(csv);
        assertEquals("ClassName,TotalLOC,TotalCyclomaticComplexity,AverageMI,AverageCommentDensity", lines.get(0));
        Map<String, String[]> rows = new HashMap<>();
        // Splitting on commas assumes no field contains one, and a repeated class name would keep
        // only its last row.
        lines.stream().skip(1).map(l -> l.split(",")).forEach(r -> rows.put(r[0], r));
        return rows;
    }

    @Test
    void analysesFolderIntoCsv() throws Exception {
        write("a/Calc.java", "package a;\nclass Calc {\n    int f(int[] xs) {\n        int s = 0;\n"
                + "        for (int i = 0; i < xs.length; i++) {\n            if (xs[i] > 0) {\n                s++;\n"
                + "            }\n        }\n        return s;\n    }\n\n    int g() {\n        return 1;\n    }\n}\n");
        // This file does not parse and must add no row, which the size check of one confirms.
        write("Broken.java", "class Broken {\n    void f( {\n}\n");
        Map<String, String[]> rows = run();
        assertEquals(1, rows.size());
        String[] calc = rows.get("a.Calc");
        // The twelve lines are the nine lines of f plus the three of g; the complexity of four is
        // f's base plus its for and if (3), plus g's base (1).
        assertEquals("12", calc[1]);
        assertEquals("4", calc[2]);
        double mi = Double.parseDouble(calc[3]);
        assertTrue(mi > 0 && mi < 100, calc[3]);
        assertEquals("0.00", calc[4]);
    }

    @Test
    void usageErrorExitsWithStatusOne() throws Exception {
        // A child JVM is started so the exit status can be read from waitFor, with stderr merged
        // into the captured output.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Main.class.getName(), "only-one-arg")
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(1, process.waitFor());
        assertTrue(output.startsWith("Usage java -jar mant-index.jar <path to project> <output csv path>"), output);
    }

    @Test
    void complexityCountsIfForWhileAndSwitchOnly() throws Exception {
        write("C.java", "class C {\n"
                + "    void ifInFor() { for (;;) { if (true) {} } }\n"
                + "    void others() { while (true) { switch (1) { default: } } do {} while (false); try {} catch (Exception e) {} }\n"
                + "}\n");
        // ifInFor gives 1 + for + if = 3 and others gives 1 + while + switch = 3; the do-while and
        // the catch add nothing.
        assertEquals("6", run().get("C")[2]);
    }

    @Test
    void classesAreMergedByNameAndFilesWithoutPrimaryTypeAreUnknown() throws Exception {
        // Both copies of p.A become one row: f with its if gives 2, plus 1 for g, making 3.
        write("one/p/A.java", "package p;\nclass A { void f() { if (true) {} } }\n");
        write("two/p/A.java", "package p;\nclass A { void g() {} }\n");
        // The declared name differs from the file name, so the row is expected under UnknownClass;
        // the .txt and .bak files are not analysed.
        write("Other.java", "class NotOther { void h() {} }\n");
        write("notes.txt", "this is not java {");
        write("x.java.bak", "neither is this {");
        Map<String, String[]> rows = run();
        assertEquals(2, rows.size());
        assertEquals("3", rows.get("p.A")[2]);
        assertEquals("1", rows.get("UnknownClass")[2]);
    }

    @Test
    void acceptsJava21Syntax() throws Exception {
        write("S.java", "class S {\n    record P(int x, int y) {}\n"
                + "    String f(Object o) {\n        return switch (o) {\n"
                + "            case P(int x, int y) when x > y -> \"down\";\n"
                + "            case P p -> \"up\";\n            default -> \"none\";\n        };\n    }\n}\n");
        assertTrue(run().containsKey("S"));
    }

    @Test
    void maintainabilityIndexStaysWithinZeroAndHundred() throws Exception {
        write("Small.java", "class Small { void f() {} }\n");
        // Two thousand statements in one method drive the index down to its floor of zero.
        write("Big.java", "class Big { void f() { int x = 0;\n" + "x++;\n".repeat(2000) + "} }\n");
        Map<String, String[]> rows = run();
        assertEquals("100.00", rows.get("Small")[3]);
        assertEquals("0.00", rows.get("Big")[3]);
    }

    @Test
    void commentLinesInsideMethodRaiseDensity() throws Exception {
        write("D.java", "class D {\n    void f() {\n        // uno\n        // dos\n        int x = 0;\n    }\n}\n");
        // Two comment lines out of the five lines of f give 0.40.
        assertEquals("0.40", run().get("D")[4]);
    }

    @Test
    void csvUsesDecimalPointWhateverTheLocale() throws Exception {
        Locale previous = Locale.getDefault();
        // The German locale writes decimals with a comma, which would break the comma split. The
        // previous default is restored in finally so later tests are not affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            write("G.java", "class G { void f() {} }\n");
            assertArrayEquals(new String[]{"G", "2", "1", "100.00", "0.00"}, run().get("G"));
        } finally {
            Locale.setDefault(previous);
        }
    }
}
