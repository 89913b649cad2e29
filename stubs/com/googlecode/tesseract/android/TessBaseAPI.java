/*
 * Stand-in for tess-two's com.googlecode.tesseract.android.TessBaseAPI, whose native libraries
 * can't load here. It hands the work on to Debian's tesseract command (tesseract-ocr 5.x): the
 * image is written to a PPM file, and the text and word confidences come from tesseract's txt and
 * tsv output for it, with the page segmentation mode and variables set.
 */
package com.googlecode.tesseract.android;

import com.googlecode.leptonica.android.Pix;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TessBaseAPI {
    /** The page segmentation modes the app sets, under tess-two's names. */
    public static final class PageSegMode {
        public static final int PSM_AUTO_OSD = 1;
        public static final int PSM_AUTO = 3;
        public static final int PSM_SINGLE_COLUMN = 4;
        public static final int PSM_SINGLE_BLOCK_VERT_TEXT = 5;
        public static final int PSM_SINGLE_BLOCK = 6;
        public static final int PSM_SINGLE_LINE = 7;
        public static final int PSM_SINGLE_WORD = 8;
        public static final int PSM_SINGLE_CHAR = 10;
    }

    private String tessdataDir;
    private String language;
    private int pageSegMode = PageSegMode.PSM_AUTO;
    private final Map<String, String> variables = new LinkedHashMap<>();
    private Pix image;
    private String text;
    private int[] confidences;

    /** Needs datapath/tessdata/language.traineddata, as the real engine does. */
    public boolean init(String datapath, String language) {
        File tessdata = new File(datapath, "tessdata");
        if (!new File(tessdata, language + ".traineddata").isFile()) {
            throw new IllegalArgumentException("Data file not found at " + tessdata);
        }
        this.tessdataDir = tessdata.getPath();
        this.language = language;
        return true;
    }

    public void setPageSegMode(int mode) {
        pageSegMode = mode;
    }

    /**
     * Always gives true and never checks the name, unlike tess-two, which returns false for a
     * variable tesseract does not know.
     */
    public boolean setVariable(String var, String value) {
        variables.put(var, value);
        return true;
    }

    public void setImage(Pix pix) {
        image = pix;
        text = null;
        confidences = null;
    }

    public String getUTF8Text() {
        recognize();
        return text;
    }

    /** The mean of the word confidences, 0 when no word was found. */
    public int meanConfidence() {
        recognize();
        int sum = 0;
        for (int c : confidences) {
            sum += c;
        }
        return confidences.length == 0 ? 0 : sum / confidences.length;
    }

    public int[] wordConfidences() {
        recognize();
        return confidences;
    }

    public void end() {
        setImage(null);
        tessdataDir = null;
    }

    private void recognize() {
        if (text != null) {
            return;
        }
        if (tessdataDir == null || image == null) {
            throw new IllegalStateException("init and setImage must come first");
        }
        File dir = null;
        try {
            dir = Files.createTempDirectory("tess").toFile();
            File input = new File(dir, "image.ppm");
            image.writePpm(input);
            List<String> command = new ArrayList<>(List.of("tesseract", input.getPath(),
                    new File(dir, "out").getPath(), "--tessdata-dir", tessdataDir, "-l", language,
                    "--psm", String.valueOf(pageSegMode)));
            for (Map.Entry<String, String> variable : variables.entrySet()) {
                command.add("-c");
                command.add(variable.getKey() + "=" + variable.getValue());
            }
            // variables rather than the txt and tsv configs, which lie outside this data path
            command.addAll(List.of("-c", "tessedit_create_txt=1", "-c", "tessedit_create_tsv=1"));
            File log = new File(dir, "log");
            ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log);
            builder.environment().put("OMP_THREAD_LIMIT", "1");
            if (builder.start().waitFor() != 0) {
                throw new RuntimeException("tesseract failed: " + Files.readString(log.toPath()));
            }
            String out = Files.readString(new File(dir, "out.txt").toPath(), StandardCharsets.UTF_8);
            List<Integer> wordConfidences = new ArrayList<>();
            // tsv columns: level ... conf text; level 5 is a word
            for (String row : Files.readAllLines(new File(dir, "out.tsv").toPath(), StandardCharsets.UTF_8)) {
                String[] columns = row.split("\t");
                if (columns.length > 10 && columns[0].equals("5")) {
                    wordConfidences.add((int) Float.parseFloat(columns[10]));
                }
            }
            confidences = wordConfidences.stream().mapToInt(Integer::intValue).toArray();
            text = out.trim();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        } finally {
            if (dir != null) {
                for (File f : dir.listFiles()) {
                    f.delete();
                }
                dir.delete();
            }
        }
    }
}
