/*
 * Places one animated effect on a board cell and plays it through the shared GameCanvas. place
 * turns a column and row into pixel coordinates, resets the counters and decides active from the
 * cell's current value. draw advances the animation one step per call, reading and writing
 * game.cells and game.repaintNeeded. draw only works while animating is true and active is false,
 * and place always clears animating.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 过关和机关状态动画效果类。分为类型值为0和1两种状态，
 * 即过关和机关被触动后开启。
 *
 */
public final class CellEffect {

  private GameCanvas game;

  int pixelX;                                      //以像素点为单位的X坐标位置
  int pixelY;                                      //以像素点为单位的Y坐标位置
  private int col;                                      //游戏画面单元格整数列
  private int row;                                      //游戏画面单元格整数行
  private int type;                                      //效果类型:过关、机关

  private int frame;                                 //动画播放计数
  boolean active;                                 //状态是否激活
  boolean animating;                              //是否正在动画中
  /**
   * Each row is indexed by type, and its entries index game.effectImages; the two rows run in
   * reverse order of each other.
   */
  private int[][] frameSequence;                                  //整型二维数组帧

  private int frameIndex;                                 //帧控制引索(结合frame指向具体帧)

  // 动画
  public CellEffect(GameCanvas gc) {// 构造器
    frameSequence = new int[][] {
        {
            2, 2, 1, 0, 0
        }, {
            0, 1, 2, 2, 2
        }
    };
    game = gc;
  }

  //放置效果位置
  public final void place(int col, int row, int frameType, int effectType) {
    pixelX = col * game.colStepX + row * game.rowStepX;
    // Rows are counted from the bottom: with 8 rows, row 0 takes 7 row steps in Y and row 7 takes
    // none.
    pixelY = col * game.colStepY + (game.rows - row - 1) * game.rowStepY;
    this.col = col;
    this.row = row;
    animating = false;
    // 重新放置的效果从头播放
    frame = 0;
    frameIndex = 0;
    active = true;
    type = effectType;
    // active stays true only for a type 0 effect on a nonzero cell or a type 1 effect on a zero
    // cell.
    if (game.cells[this.col][this.row] == 0 && effectType == 0) {
      active = false;
    }
    if (game.cells[this.col][this.row] != 0 && effectType == 1) {
      active = false;
    }
  } //place(int,int,int,int)

  //画出状态动画
  public final void draw(Graphics g) {
    if (active || !animating) {
      return;
    }
    // Calls 1 to 9 only count, with call 3 starting the open-bridge sound unless it is already
    // playing; drawing starts on call 10.
    frame++;
    if (frame == 3) { //触动机关后动态调用声音
    	Globals.soundManager.updateStates();
    	if(Globals.soundManager.states[7] == 0)
    		Globals.soundManager.playOpenBridge();
    }
    if (frame < 10) {
      return;
    }
    if (type == 0) { //过关去除标志
      // This runs on every drawn frame from 10 on, not just once.
      game.cells[col][row] = 0;
      game.repaintNeeded = true;
    }
    g.drawImage(game.effectImages[frameSequence[type][frameIndex]], game.toScreenX
                ( pixelX), game.toScreenY(pixelY), Graphics.TOP | Graphics.LEFT);
    if (frameIndex % 2 == 0) {
      g.drawImage(game.sparkImage1, game.toScreenX(pixelX + 3), game.toScreenY
                  ( pixelY - 3), Graphics.TOP | Graphics.LEFT);
      g.drawImage(game.sparkImage1, game.toScreenX(pixelX + 33), game.toScreenY
                  ( pixelY + 12), Graphics.TOP | Graphics.LEFT);
    } else if (frameIndex % 2 == 1) {
      g.drawImage(game.sparkImage2, game.toScreenX(pixelX + 2), game.toScreenY
                  ( pixelY - 9), Graphics.TOP | Graphics.LEFT);
      g.drawImage(game.sparkImage2, game.toScreenX(pixelX + 32), game.toScreenY
                  ( pixelY + 6), Graphics.TOP | Graphics.LEFT);
    }
    // frameIndex moves on after even frames, so index 0 shows on frame 10 alone, indexes 1 to 4
    // show for two frames each, and the run ends on frame 18 when it reaches 5.
    if (frame % 2 != 0) {
      return;
    }
    frameIndex++;
    if (frameIndex == frameSequence[type].length) { //动画结束
      frame = 0;
      frameIndex = 0;
      animating = false;
      if (type == 1) {
        game.cells[col][row] = 7;
        game.repaintNeeded = true;
      }
    }
  } //draw(Graphics)
}
