package com.jh.common.app.util;

/**
 * Unicode 转义处理
 */
public class UnicodeUtil
{
    /**
     * 把文本中的 \\uXXXX 转义还原为字符，其余内容不变
     */
    public static String fromUnicode(String text)
    {
        if (text == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        int length = text.length();
        while (i < length)
        {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < length && text.charAt(i + 1) == 'u' && isHex(text, i + 2))
            {
                sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                i += 6;
            }
            else
            {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }
    
    private static boolean isHex(String text, int start)
    {
        if (start + 4 > text.length())
        {
            return false;
        }
        for (int i = start; i < start + 4; i++)
        {
            if (Character.digit(text.charAt(i), 16) < 0)
            {
                return false;
            }
        }
        return true;
    }
}
