/*
 * Holds compile-time constants that identify the library build: its name, version name and code,
 * build time and commit.
 */
package support.info;

public class LibraryInfo {
	public final static String name = "SupportLib";
	public final static String version = "1.0.1";
	public final static int versionCode = 1001;
	public final static String buildDate = "2017-12-01 14:51:27";
	public final static String commitHash = "2e772d4";
}
