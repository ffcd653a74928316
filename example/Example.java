// Example use of JUtil: java -cp target/classes example/Example.java URL (needs a display).
public class Example {

  public static void main(String[] args) {
    JUtil util = new JUtil();
    System.out.println("Screen: " + util.getScreenWidth() + "x" + util.getScreenHeight());
    // Five updates spaced 200 ms apart let the bar's progress be seen before the window is hidden.
    util.showProgress("Example", 300, 40);
    util.setFillColor(0x00AA00);
    for (int i = 0; i < 5; i++) {
      util.updateProgress();
      util.gosleep(200);
    }
    util.hideProgress();
    // The URL comes from args[0], so running without an argument throws
    // ArrayIndexOutOfBoundsException here.
    System.out.println("Status, redirects followed: " + util.getWebPageResponse(args[0], true));
    System.out.println("Status, redirects not followed: " + util.getWebPageResponse(args[0], false));
    System.out.println("Page:\n" + util.getWebPage(args[0]));
  }
}
