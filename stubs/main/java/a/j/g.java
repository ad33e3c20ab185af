// Stand-in for the lifecycle owner type of the support library that the app was built with.
package a.j;

public interface g {
}
