/*
 * Holds a major and minor version number, built from ints or from a dotted string and printed back
 * with one or two parts.
 */
package de.brarovo.karteikasten;

public class Version
{
    public Version(int major, int minor)
    {
        this.minor = minor;
        this.major = major;
    }

    /**
     * "4.2" gives 4 and 2, "4" gives minor 0, and parts after the second are ignored.
     */
    public Version(String version)
    {
        String[] versionParts = version.split("\\.");
        major = Integer.parseInt(versionParts[0]);
        if(versionParts.length > 1)
            minor = Integer.parseInt(versionParts[1]);
        else
            minor = 0;
    }

    // with parts == 1 only the major number is returned
    public String format(int parts)
    {
        if(parts == 1)
            return Integer.toString(major);
        return major + "." + minor;
    }

    public final int minor;
    public final int major;
}
