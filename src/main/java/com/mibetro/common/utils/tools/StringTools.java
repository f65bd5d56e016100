/*
 * Static helpers for null-tolerant checks, length-limited truncation, centering, escaped
 * splitting, comma-joined id lists and colored spans. Every joinList overload funnels through the
 * generic form, with StringGetter turning each element into text, and truncateStringSmart falls
 * back to truncateString when no break point lies near the limit. The two newline-aware methods
 * share one rule, a bare '\n' counts as two characters, so newLineAwareTruncate cuts by the same
 * count newLineAwareLength reports.
 */
package com.mibetro.common.utils.tools;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.BaseOnlineListDataObject;

import java.util.ArrayList;
import java.util.List;

public final class StringTools
{
	private static final String TAG = "StringTools";
	public static final String ELLIPSIS = "...";

	private StringTools()
	{
	}

	public static boolean isEmpty(CharSequence s)
	{
		return ((s == null) || (s.length() == 0));
	}

	public static String nvl(String s)
	{
		return (s == null) ? "" : s;
	}

	public static boolean isEmpty(LS ls)
	{
		return ls == null || ls.isEmpty();
	}

	/**
	 * Prepends appendString count times, so ("0", 3, "7") gives "0007"; a count of zero or less
	 * returns outputString unchanged.
	 */
	public static String appendStringAtStart(String appendString, int count, String outputString) {
		for (int i = 0; i < count; ++i) {
			outputString = appendString.concat(outputString);
		}
		return outputString;
	}

	/**
	 * Scans from the right for a natural cut within five characters either side of maxLength: a
	 * break character is kept before the ellipsis, a whitespace-like one is dropped, and the
	 * result can run a few characters past maxLength. For "abcdefgh, ijklmnop" with maxLength 10
	 * the scan runs from index 15 down to 9, finds the space at 9 and returns "abcdefgh,...".
	 */
	public static String truncateStringSmart(String s, int maxLength)
	{
		final String truncateSymbols = ELLIPSIS;

		if ((s != null) && (s.length() > maxLength))
		{
			final String smartTruncateBreakChars = ",;!?:)";
			final String smartTruncateWhiteSpaceChars = " .\t\r\n-(";
			final int searchAreaSize = 5;

			final int length = Math.min(maxLength + searchAreaSize, s.length() - 1);
			final int minLength = Math.max(maxLength - searchAreaSize, truncateSymbols.length() + searchAreaSize);

			for (int nMaxBreak = length; nMaxBreak > minLength; nMaxBreak--)
			{
				if (smartTruncateBreakChars.indexOf(s.charAt(nMaxBreak)) >= 0)
				{
					s = s.substring(0, nMaxBreak + 1) + truncateSymbols;
					return s;
				}
				else if (smartTruncateWhiteSpaceChars.indexOf(s.charAt(nMaxBreak)) >= 0)
				{
					s = s.substring(0, nMaxBreak) + truncateSymbols;
					return s;
				}
			}

			s = truncateString(s, maxLength);
		}

		return s;
	}

	public static String truncateString(String s, int maxLength)
	{
		final String truncateSymbols = ELLIPSIS;

		if ((s != null) && (s.length() > maxLength))
		{
			// Only limits above eight leave room for the ellipsis, and then the result is exactly
			// maxLength long, e.g. 10 keeps seven characters plus "..."; shorter limits cut hard
			// with no ellipsis.
			if (maxLength > truncateSymbols.length() + 5)
			{
				s = s.substring(0, maxLength - truncateSymbols.length()) + truncateSymbols;
			}
			else
			{
				s = s.substring(0, maxLength);
			}
		}

		return s;
	}

	/**
	 * Centers the text in spaces with any odd extra space on the left, so "ab" padded to 5 becomes
	 * "  ab "; text already that long is returned as is.
	 */
	public static String stringPadding(String customString, int neededLength)
	{
		int workLength = customString.length();

		if (neededLength > workLength)
		{
			int delta = neededLength - workLength;
			int heads = delta / 2 + delta % 2;
			int tails = delta / 2;
			StringBuilder sb = new StringBuilder(neededLength);

			for (int i = 0; i < heads; ++i)
			{
				sb.append(' ');
			}

			sb.append(customString);

			for (int i = 0; i < tails; ++i)
			{
				sb.append(' ');
			}

			customString = sb.toString();
		}

		return customString;
	}

	public static boolean trimmedEquals(String s1, String s2)
	{
		if (s1 == null)
		{
			return (s2 == null);
		}

		if (s2 == null)
		{
			return false;
		}
		else
		{
			return s1.trim().equals(s2.trim());
		}
	}

	// Splits on '|'; a backslash escapes the following character.
	public static String[] splitEscapedList(String s)
	{
		// Each field is cut from the front of the buffer and pos restarts at zero, so "a\|b|c"
		// gives ["a|b", "c"]; a leading '|' yields an empty first field, while a trailing '|' adds
		// none and an empty string gives an empty array.
		List<String> list = new ArrayList<String>();
		StringBuilder sb = new StringBuilder(s);
		int pos = 0;

		while (sb.length() > 0)
		{
			// Deleting the backslash and then advancing pos skips the escaped character, so it can
			// never end a field; a backslash as the very last character is kept literally.
			if ((pos < sb.length()) && ((pos + 1) < sb.length()) && (sb.charAt(pos) == '\\'))
			{
				sb.delete(pos, pos + 1);
			}
			else if ((pos == sb.length()) || (sb.charAt(pos) == '|'))
			{
				list.add(sb.toString().substring(0, pos));
				sb.delete(0, Math.min(pos + 1, sb.length()));
				pos = 0;

				continue;
			}

			pos++;
		}

		String[] res = new String[list.size()];
		list.toArray(res);

		return res;
	}

	public static <T> String joinList(List<T> data, String splitElement, StringGetter<? super T> stringGetter)
	{
		if (data != null && data.size() > 0)
		{
			StringBuilder buf = new StringBuilder();
			boolean first = true;

			for (T elem : data)
			{
				if (first)
				{
					first = false;
				}
				else
				{
					buf.append(splitElement);
				}

				buf.append(stringGetter.getString(elem));
			}

			return buf.toString();
		}

		return "";
	}

	public static String joinList(List<String> data, String splitElement)
	{
		return joinList(data, splitElement, new StringGetter<String>()
		{
			public String getString(String param)
			{
				return param;
			}
		});
	}

	/**
	 * Empty segments are skipped, so "1,,2," gives [1, 2] and "" gives an empty list; a segment
	 * that is not a plain integer, including one with spaces, makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public static List<Integer> splitIntList(String data)
	{
		ArrayList<Integer> t = new ArrayList<Integer>();

		int oldPos = 0;
		while (true)
		{
			int pos = data.indexOf(',', oldPos);

			if (pos == -1)
			{
				break;
			}

			String cutString = data.substring(oldPos, pos);
			if (cutString.length() != 0)
			{
				t.add(Integer.valueOf(cutString));
			}
			oldPos = pos + 1;
		}

		if (data.length() != 0)
		{
			String cutString = data.substring(oldPos);
			if (cutString.length() != 0)
			{
				t.add(Integer.valueOf(cutString));
			}
		}

		return t;
	}

	public static String joinIdsList(int[] idsList)
	{
		List<Integer> intsList = new ArrayList<Integer>(idsList.length);

		for (int id : idsList)
		{
			intsList.add(id);
		}

		return StringTools.joinList(intsList, ",", new StringGetter<Integer>()
		{
			public String getString(Integer param)
			{
				return String.valueOf(param);
			}
		});
	}

	public static String joinIdsList(List<? extends BaseOnlineListDataObject> serverObjectsList)
	{
		return joinList(serverObjectsList, ",", new StringGetter<BaseOnlineListDataObject>()
		{
			public String getString(BaseOnlineListDataObject param)
			{
				return String.valueOf(param.getServerId());
			}
		});
	}

	// A '\n' not preceded by '\r' is counted as two characters.
	public static int newLineAwareLength(CharSequence text)
	{
		int len = 0;
		char ch;
		char prevCh = 0;
		
		for (int i = 0; i < text.length(); i++)
		{
			ch = text.charAt(i);
			
			len++;
			// So "a\nb" counts 4, the same as "a\r\nb".
			if (ch == '\n' && prevCh != '\r')
			{
				len++;
			}
			
			prevCh = ch;
		}
		
		return len;
	}
	
	/**
	 * Measures on a copy where each bare '\n' gets an added '\r', and when the limit falls inside
	 * such a pair the whole newline is dropped: for "ab\ncd", maxLen 3 gives "ab" and maxLen 4
	 * gives "ab\n". Text that never reaches the limit is returned as the same object.
	 */
	public static CharSequence newLineAwareTruncate(CharSequence text, int maxLen)
	{
		StringBuilder sb = new StringBuilder();
		char prevCh = 0;
		char ch;
		
		for (int i = 0; i < text.length(); i++)
		{
			ch = text.charAt(i);
			if (ch == '\n' && prevCh != '\r')
			{
				sb.append((char)'\r');
			}

			sb.append(ch);
			
			if (sb.length() >= maxLen)
			{
				// A '\r' landing exactly on the limit is left out as well, e.g. "ab\r\n" with
				// maxLen 3 gives "ab".
				if (sb.length() == maxLen && sb.charAt(sb.length() - 1) != '\r')
				{
					return text.subSequence(0, i + 1);
				}
				else
				{
					return text.subSequence(0, i);
				}
			}
			
			prevCh = ch;
		}
		
		return text;
	}	
	
	public static CharSequence getGrayText(CharSequence text)
	{
		return getColoredText(text, Color.GRAY);
	}

	public static CharSequence getEmergencyText(CharSequence text, boolean isEmergency)
	{
		return isEmergency ? getColoredText(text, 0xFFE00000) : text;
	}

	public static Spannable getColoredText(BaseContext baseContext, LS ls, int foregroundColor)
	{
		return getColoredText(baseContext.getString(ls), foregroundColor);
	}

	private static Spannable getColoredText(CharSequence text, int foregroundColor)
	{
		Spannable spannable = new SpannableString(text);
		// The span covers the whole text; SPAN_EXCLUSIVE_EXCLUSIVE means text later inserted at
		// either end is not colored.
		spannable.setSpan(new ForegroundColorSpan(foregroundColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	public static interface StringGetter<T>
	{
		public String getString(T t);
	}

}
