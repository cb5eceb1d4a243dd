/*
 * Converts between java.util.Date and three text forms: an RFC 1123 style date in GMT, and two UTC
 * ISO-8601 forms, one with milliseconds and one without. Each format method renders the Date's
 * instant in UTC and returns null for a null Date. Each parse method returns null when StringUtils
 * reports the string empty, and otherwise throws a DateTimeParseException on malformed text. Every
 * method first asks PatchProxy for a replacement result and returns that instead when it is
 * non-null. The three formatters are immutable, so the static instances can be shared by
 * concurrent callers.
 */
package jaldalix.optional.cloudgame;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

public class CloudDateUtils {
  public static ChangeQuickRedirect changeQuickRedirect;
  /**
   * The GMT zone override lets parsing yield a full instant, and it makes formatting print GMT
   * whatever zone the input value carries.
   */
  private static final DateTimeFormatter rfc1123Formatter = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH).withZone(ZoneId.of("GMT"));
  /**
   * 'Z' is a quoted literal, not an offset, so this formatter parses to a LocalDateTime and
   * callers must pin the result to UTC themselves.
   */
  private static final DateTimeFormatter isoMillisFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
  private static final DateTimeFormatter isoFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");

  public CloudDateUtils() {
  }

  public static String formatRfc1123(Date date) {
    PatchProxyResult result = PatchProxy.proxy(new Object[]{date}, null, changeQuickRedirect, true, "fee3f004a2d69630a72afbea4d440810");
    if (result != null) {
      return (String) result.result;
    }
    if (date == null) {
      return null;
    } else {
      return rfc1123Formatter.format(date.toInstant().atZone(ZoneOffset.UTC));
    }
  }

  public static Date parseRfc1123(String dateString) {
    PatchProxyResult result = PatchProxy.proxy(new Object[]{dateString}, null, changeQuickRedirect, true, "0571d3735a5cd320b0cad93fe591cedb");
    if (result != null) {
      return (Date) result.result;
    }
    // Instant.from succeeds only because rfc1123Formatter carries a zone override.
    return StringUtils.isNotEmpty(dateString) ? Date.from(Instant.from(rfc1123Formatter.parse(dateString))) : null;
  }

  public static String formatIso(Date date) {
    PatchProxyResult result = PatchProxy.proxy(new Object[]{date}, null, changeQuickRedirect, true, "f63a43fb8f62efe16db5944a2f4fa069");
    if (result != null) {
      return (String) result.result;
    }
    if (date == null) {
      return null;
    } else {
      // Seconds precision only: any milliseconds in the Date are dropped, so a round trip through
      // parseIso truncates to the whole second.
      return isoFormatter.format(date.toInstant().atZone(ZoneOffset.UTC));
    }
  }

  public static Date parseIso(String dateString) {
    PatchProxyResult result = PatchProxy.proxy(new Object[]{dateString}, null, changeQuickRedirect, true, "1332343f4259bc7a97c3cfc30181660a");
    if (result != null) {
      return (Date) result.result;
    }
    // Like parseIsoMillis, the literal 'Z' supplies no offset, so the text is pinned to UTC.
    return StringUtils.isNotEmpty(dateString) ? Date.from(LocalDateTime.parse(dateString, isoFormatter).atZone(ZoneOffset.UTC).toInstant()) : null;
  }

  public static Date parseIsoMillis(String dateString) {
    PatchProxyResult result = PatchProxy.proxy(new Object[]{dateString}, null, changeQuickRedirect, true, "5097212b7803fa45090fe5a7e7b494ae");
    if (result != null) {
      return (Date) result.result;
    }
    // Needs exactly three fraction digits, so text from formatIso fails to parse here.
    return StringUtils.isEmpty(dateString) ? null : Date.from(LocalDateTime.parse(dateString, isoMillisFormatter).atZone(ZoneOffset.UTC).toInstant());
  }

  public static String formatIsoMillis(Date date) {
    PatchProxyResult result = PatchProxy.proxy(new Object[]{date}, null, changeQuickRedirect, true, "f08e58bc68f21b02a163fef61c16885f");
    if (result != null) {
      return (String) result.result;
    }
    if (date == null) {
      return null;
    } else {
      return isoMillisFormatter.format(date.toInstant().atZone(ZoneOffset.UTC));
    }
  }
}
