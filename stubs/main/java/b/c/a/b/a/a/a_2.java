// Stand-in for the download progress info of the downloader library that the app was built with.
package b.c.a.b.a.a;

public class a_2 {
    public final long overallTotal;
    public final long overallProgress;

    public a_2(long overallTotal, long overallProgress) {
        this.overallTotal = overallTotal;
        this.overallProgress = overallProgress;
    }
}
