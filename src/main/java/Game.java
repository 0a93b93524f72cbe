/*
 * Runs the game as a MIDlet around one GameCanvas: start resumes it only when canResume is set,
 * pause goes through GameCanvas.pause, and exit clears the display before notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Game extends MIDlet {

  private Display display;
  private GameCanvas canvas = null;
  HighScoreForm scoreForm = null;

  public Game() {
    display = Display.getDisplay(this);
    canvas = new GameCanvas(this, display);
  }

  public void startApp() {
    if (canvas.canResume) {
      canvas.resume();
    }
  }

  public void pauseApp() {
    GameCanvas.pause();
    notifyPaused();
  }

  public void exit() {
    destroyApp(true);
    notifyDestroyed();
  }

  public void destroyApp(boolean unconditional) {
    //清除内存
    display.setCurrent(null);
    canvas = null;
  }
}
