/*
 * Stand-in for the HanziToPinyin helper of the Hyphenate (Easemob) IM SDK, not the real one.
 * Here it splits a string into tokens and gives each Chinese character its pinyin, in upper case
 * without tone marks, by asking pinyin4j (net.sourceforge.pinyin4j.PinyinHelper). The app uses
 * the first letter of the first token's target as a list's letter header.
 */
package com.hyphenate.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

public class HanziToPinyin {

    private static final HanziToPinyin INSTANCE = new HanziToPinyin();

    private final HanyuPinyinOutputFormat format;

    /**
     * One piece of the input. source is the original text, target what it reads as: the pinyin
     * (for example "BEI" for 北) for a PINYIN token, the text itself for LATIN and UNKNOWN.
     */
    public static class Token {
        /** A run of ASCII letters and digits. */
        public static final int LATIN = 1;
        /** One Chinese character. */
        public static final int PINYIN = 2;
        /** One character of any other kind (space, punctuation, other scripts). */
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;

        public Token() {
        }

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private HanziToPinyin() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static HanziToPinyin getInstance() {
        return INSTANCE;
    }

    /**
     * Tokens of input in order; an empty list for null or "". A character with several readings
     * takes the first one pinyin4j gives.
     */
    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        if (input == null || input.isEmpty()) {
            return tokens;
        }
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c < 128 && Character.isLetterOrDigit(c)) {
                latin.append(c);
                continue;
            }
            if (latin.length() > 0) {
                tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
                latin.setLength(0);
            }
            String pinyin = pinyinOf(c);
            String source = String.valueOf(c);
            if (pinyin != null) {
                tokens.add(new Token(Token.PINYIN, source, pinyin));
            } else {
                tokens.add(new Token(Token.UNKNOWN, source, source));
            }
        }
        if (latin.length() > 0) {
            tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
        }
        return tokens;
    }

    /** The first reading of a Chinese character, or null if c is not one. */
    private String pinyinOf(char c) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (readings != null && readings.length > 0 && readings[0] != null && !readings[0].isEmpty()) {
                return readings[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // Not reached: upper case without tone marks is a valid combination.
        }
        return null;
    }
}
