/*
 * Two client variants, each holding a fixed jar file name and a download URL that getJarName and
 * getUrl return unchanged.
 */
package gg.fenveza.ui;

public enum ClientType
{
    VANILLA("fenveza-vanilla.jar", "https://game.example/client-download/client.jar"),
    RUNELITE("fenveza-runelite.jar", "https://game.example/client-download/client-runelite.jar");

    private final String jarName;
    private final String url;

    ClientType(String jarName, String url)
    {
        this.jarName = jarName;
        this.url = url;
    }

    public String getJarName()
    {
        return jarName;
    }

    public String getUrl()
    {
        return url;
    }
}
