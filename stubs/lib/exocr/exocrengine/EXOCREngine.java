/*
 * Stands in for the OCR SDK's camera capture and ID card recognition (exocr.exocrengine.EXOCREngine):
 * no served package reads a card, so the card is given as files in EXOCRDict's card folder for the side
 * being scanned: one picture (.jpg, .jpeg, .png or .webp; the first by name) and beside it a UTF-8 text
 * file of the same name ending in .txt, "key=value" lines of what is printed on the card:
 *   side=front|back  name  sex  nation  birth  address  number  office  validity
 * side decides the type (back 2, anything else 1). birth is given as yyyy-MM-dd (a date such as
 * "1990年1月1日" or 19900101 is read as that); validity as yyyyMMdd-yyyyMMdd (dots and spaces dropped).
 */
package exocr.exocrengine;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EXOCREngine {

    /** The camera: the path of the card picture lying in the folder of the side asked, or null. */
    public static String takePicture(Context context, boolean front) {
        File[] files = EXOCRDict.cardFolder(context, front).listFiles();
        if (files == null) return null;
        Arrays.sort(files);
        for (File file : files) {
            if (file.getName().toLowerCase(Locale.US).matches(".+\\.(jpe?g|png|webp)")) return file.getPath();
        }
        return null;
    }

    /** The recognition: what the text file beside the picture says is printed on the card, or null without one. */
    public static EXOCRModel recoIDCard(String picturePath) {
        File text = new File(picturePath.substring(0, picturePath.lastIndexOf('.')) + ".txt");
        Properties card = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(text), StandardCharsets.UTF_8)) {
            card.load(reader);
        } catch (Exception e) {
            return null;
        }
        EXOCRModel model = new EXOCRModel();
        model.type = "back".equalsIgnoreCase(card.getProperty("side", "").trim()) ? 2 : 1;
        model.name = card.getProperty("name", "");
        model.sex = card.getProperty("sex", "");
        model.nation = card.getProperty("nation", "");
        model.birth = card.getProperty("birth", "");
        Matcher date = Pattern.compile("(\\d{4})\\D*(\\d{1,2})\\D*(\\d{1,2})").matcher(model.birth);
        if (date.find()) {
            model.birth = String.format(Locale.US, "%s-%02d-%02d", date.group(1),
                    Integer.parseInt(date.group(2)), Integer.parseInt(date.group(3)));
        }
        model.address = card.getProperty("address", "");
        model.cardnum = card.getProperty("number", "");
        model.office = card.getProperty("office", "");
        model.validdate = card.getProperty("validity", "").replaceAll("[.\\s]", "");
        return model;
    }
}
