/**
 * 全局共享对象。
 */
public final class Globals {
  /**
   * Null until the GameCanvas constructor assigns it, so no sound call may run before that.
   */
  static SoundManager soundManager = null;                   //声音管理器，由GameCanvas创建
}
