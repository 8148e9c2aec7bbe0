/*
 * Pretty-prints a JSON string without building objects. readToken splits off either one structural
 * character or one run of text, and formatJson collects the trimmed tokens. formatJson then finds
 * the longest key and rebuilds the text, starting a new indented line after openers and commas.
 * Keys are padded so their colons line up.
 */
package com.cyrabex.qpossdk.utils;

import java.util.ArrayList;
import java.util.List;

public class JsonTool {

    /** 格式化json字符串 */
    public static String formatJson(String json, String blank) {

        // Null or blank input yields null, not an empty string.
        if (json == null || json.trim().length() == 0) return null;

        // 记录当前的token
        String curToken = null;

        // 解析json返回的所有token
        List<String> tokenList = new ArrayList<String>();

        int maxLengthKey = 0;
        while (json.length() > 0) {
            // 获取下一个有效的token
            curToken = readToken( json);
            // Removes exactly the untrimmed token length so the text advances; whitespace before a
            // token travels with it and is trimmed off here.
            json = json.substring( curToken.length());
            curToken = curToken.trim();
            tokenList.add( curToken);
        }

        // 找到一个key，记录长度
        for (int i = 0; i < tokenList.size(); i++) {
            curToken = tokenList.get( i);
            // A token counts as a key only when ":" follows it. Length is in default-charset
            // bytes, so a multibyte key counts as longer than its character count.
            if (curToken.getBytes().length > maxLengthKey && i < tokenList.size() - 1 && tokenList.get( i + 1).equals( ":")) {
                maxLengthKey = curToken.getBytes().length;
            }
        }
        StringBuilder retFormate = new StringBuilder();

        // 是否需要跳过下一个token
        boolean skipNext = false;
        int indentCount = 0;
        for (int i = 0, size = tokenList.size(); i < size; i++) {
            curToken = tokenList.get( i);

            if (skipNext) {
                skipNext = false;
                continue;
            }

            if (curToken.equals( ",")) {
                retFormate.append( curToken);
                appendBlank( retFormate, indentCount, blank);

            } else if (curToken.equals( ":")) {
                retFormate.append( " " + curToken + " ");

            } else if (curToken.equals( "{")) {
                String nextToken = tokenList.get( i + 1);
                // An empty object prints as "{ }" and skips its closing token, so the indent level
                // is left unchanged.
                if (nextToken.equals( "}")) {
                    skipNext = true;
                    retFormate.append( "{ }");
                } else {
                    indentCount++;
                    retFormate.append( curToken);
                    appendBlank( retFormate, indentCount, blank);
                }
            } else if (curToken.equals( "}")) {
                // Indent drops before the newline, so the closing bracket lines up with the line
                // that opened it.
                indentCount--;
                appendBlank( retFormate, indentCount, blank);
                retFormate.append( curToken);

            } else if (curToken.equals( "[")) {
                String nextToken = tokenList.get( i + 1);
                if (nextToken.equals( "]")) {
                    skipNext = true;
                    retFormate.append( "[ ]");
                } else {
                    indentCount++;
                    retFormate.append( curToken);
                    appendBlank( retFormate, indentCount, blank);
                }
            } else if (curToken.equals( "]")) {
                indentCount--;
                appendBlank( retFormate, indentCount, blank);
                retFormate.append( curToken);

            } else {
                retFormate.append( curToken);

                if (i + 1 < tokenList.size() && tokenList.get( i + 1).equals( ":")) {
                    // Example: if the longest key is "\"name\"" (6 bytes), the key "\"id\"" (4
                    // bytes) gets 2 spaces, then " : ".
                    int blankCount = maxLengthKey - curToken.getBytes().length;
                    for (int j = 0; blankCount > 0 && j < blankCount; j++) {
                        retFormate.append( " ");
                    }
                }
            }
        }
        return retFormate.toString();
    }

    /** 获取下一个有效的token */
    private static String readToken(String text) {

        StringBuilder result = new StringBuilder();
        // State 0 is outside a quoted string and 1 is inside it; inside, structural characters are
        // kept as text.
        int state = 0;
        while (text.length() > 0) {

            String token = text.substring( 0, 1);
            text = text.substring( 1);

            if (state == 0 && (token.equals( ":") || token.equals( "{") || token.equals( "}") || token.equals( "[") || token.equals( "]") || token.equals( ","))) {
                // A structural character becomes its own token only if nothing but whitespace came
                // before it. Otherwise it is left out of this token, and because formatJson cuts
                // by the result's length, the next call reads it again.
                if (result.toString().trim().length() == 0) result.append( token);
                break;
            } else if (token.equals( "\\")) {
                // Copies the escaped character verbatim, so \" does not end the string.
                result.append( token);
                result.append( text.substring( 0, 1));
                text = text.substring( 1);
            } else if (token.equals( "\"")) {
                result.append( token);
                if (state == 0) {
                    state = 1;
                } else {
                    // The closing quote ends the token; for example, "\"a\":1" yields the tokens
                    // "\"a\"", ":" and "1".
                    break;
                }
            } else {
                result.append( token);
            }
        }
        return result.toString();
    }

    /** 拼接字符串 */
    private static void appendBlank(StringBuilder sb, int count, String blank) {

        // Each call starts a new line and then repeats blank count times.
        sb.append( "\n");
        for (int i = 0; i < count; i++) {
            sb.append(blank);
        }
    }
}
