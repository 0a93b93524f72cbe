/*
 * Shows a ranking form with a name field and two commands, and on either command hands control
 * back to the GameCanvas by clearing enteringName and setting canResume.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * 最高积分记录表单类。
 */
public final class HighScoreForm extends Form
    implements CommandListener {

  private Display display = null;
  private GameCanvas canvas = null;
  private Command cancelCommand = null;
  private Command okCommand = null;
  private TextField nameField = null;

  public HighScoreForm(Display display, GameCanvas c) {
    super("排行榜");
    this.display = display;
    canvas = c;
    cancelCommand = new Command("取消", Command.BACK, 1);
    okCommand = new Command("确定", Command.OK, 1);
    // The field starts empty and accepts at most 4 characters of any kind.
    nameField = new TextField("高手，请留下大名！", "", 4, TextField.ANY);
    addCommand(cancelCommand);
    addCommand(okCommand);
    setCommandListener(this);
    append(nameField);
  }

  /**
   * Command命令响应。取消、确定命令项响应相同。
   */
  public final void commandAction(Command c, Displayable d) {
    canvas.enteringName = false;
    // Setting canResume is what lets Game.startApp resume the canvas.
    canvas.canResume = true;
  }
}
