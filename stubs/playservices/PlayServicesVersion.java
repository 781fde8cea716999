// Stand-in for the Play services client library's version constant: the lowest version of the
// Google Play services app that this build asks for.
package playservices;

public final class PlayServicesVersion {
    public static final int VERSION_CODE = 12451000;

    private PlayServicesVersion() {
    }
}
