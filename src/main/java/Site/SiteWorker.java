/*
 * Replaces every "@key" in template text, with key and value following String.replaceAll regex
 * rules.
 */
package Site;

public class SiteWorker 
{
    public static String replaceContent(String key, String value, String content)
    {
        return content.replaceAll("@" + key, value);
    }
}
