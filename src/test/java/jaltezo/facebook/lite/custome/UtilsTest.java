package jaltezo.facebook.lite.custome;

import org.junit.Test;

import java.util.Map;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The parsing rules the scrapers, link handling and downloads rest on. */
public class UtilsTest {

    @Test
    public void getTextBetweenGivesTheFirstCaptureOrEmpty() {
        // The lazy capture stops at the first closing quote, giving "a.jpg" rather than running on
        // to b.jpg.
        String regex = Pattern.quote("url(\"") + "(.*?)" + Pattern.quote("\")");
        assertEquals("a.jpg", Utils.getTextBetween("x:url(\"a.jpg\");y:url(\"b.jpg\")", regex));
        // With no match, the result is an empty string, not null.
        assertEquals("", Utils.getTextBetween("x:url('a.jpg')", regex));
        // The c_user value is found wherever it sits in the cookie string.
        assertEquals("100", Utils.getUserIdFromCookie("xs=1; c_user=100"));
    }

    @Test
    public void getQueryParamsDecodesTheQuery() {
        // Values come back decoded: %3A%2F%2F becomes "://", %3F becomes "?", and %3D becomes "=".
        Map<String, String> params = Utils.getQueryParams("https://lm.facebook.com/l.php?u=https%3A%2F%2Fa.example%2Fp%3Fq%3D1&h=AT0");
        assertEquals("https://a.example/p?q=1", params.get("u"));
        assertEquals("AT0", params.get("h"));
        // A URL without a query gives an empty map.
        assertTrue(Utils.getQueryParams("https://m.facebook.com/messages").isEmpty());
    }

    @Test
    public void fileExtensionsAndPhotoUrls() {
        // The s720x720 segment and the _n name mark a resized copy.
        String resized = "https://scontent.example/v/t1.0-9/s720x720/12_3456_78_n.jpg?_nc_cat=1";
        assertEquals(".jpg", Utils.getFileExtension(resized));
        assertEquals("", Utils.getFileExtension("https://video.example/watch/?v=1"));
        assertTrue(Utils.checkIfPhotoUrlIsNotFullSize(resized));
        assertFalse(Utils.checkIfPhotoUrlIsNotFullSize("https://scontent.example/v/t1.0-9/12_3456_78_o.jpg"));
        // The id is the second underscore-separated number: 12_3456_78 gives 3456.
        assertEquals("3456", Utils.getPhotoIdFromImageUrl(resized));
    }
}
