/*
 * Loads nine MIDI players at volume 50 and plays one sound at a time. Each play method stops the
 * other players through stopAll, marks its slot in states, replaces a closed player through ready,
 * rewinds and starts. updateStates rebuilds states from the players' actual states so that callers
 * such as CellEffect can check whether a sound is still running. The static enabled flag turns all
 * playback off.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 声音播放类。提供各可用音序的单音播放，播放前停止其他音乐。
 */
public final class SoundManager {
  /**
   * Static, so one switch covers every instance; when false, each play method returns before
   * stopping or starting anything.
   */
  static boolean enabled = true;

  /*
   * 以下为背景音乐声音播放器；
   */
  private Player touyunPlayer = null;
  
  /*
   * 以下游戏音乐声音播放器;
   */
  private Player overPlayer = null;                                                  //过关
  private Player logoPlayer = null;                                                  //游戏开场
  private Player movePlayer = null;                                                  //移动
  private Player passPlayer = null;                                                  //通关
  private Player touchOrganPlayer = null;                                            //触及机关
  private Player openBridgePlayer = null;                                            //开门
  private Player sepPlayer = null;
  private Player cuowuPlayer = null;                                              //错误
  
  /*
   * 音乐播放状态数组。
   * 状态值为: 1(播)、 0(停)
   */
  byte[] states;

  /**
   * 构造器。加载声音序列。
   */
  public SoundManager() {
    //加载声音 
    try {
    	//游戏开场
    	logoPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sounds/logo.mid"), "audio/midi");
    	// realize then prefetch moves the player to PREFETCHED, which updateStates reads as
    	// stopped, and leaves less to load when start is first called.
    	logoPlayer.realize();
    	logoPlayer.prefetch();
    	// getControl returns null when no volume control is offered, so the level is set only when
    	// one exists; every player here gets the same level of 50.
    	VolumeControl vc = 
        	(VolumeControl) logoPlayer.
        	getControl("VolumeControl");
			if (vc != null) {
				vc.setLevel(50);
			}
				
    	//通关
    	passPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sounds/pass.mid"), "audio/midi");
    	passPlayer.realize();
    	passPlayer.prefetch();
    	vc = 
        	(VolumeControl) passPlayer.
        	getControl("VolumeControl");
			if (vc != null) {
				vc.setLevel(50);
			}
			
    	//过关
    	overPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sounds/over.mid"), "audio/midi");
    	overPlayer.realize();
    	overPlayer.prefetch();
    	vc = 
        	(VolumeControl) overPlayer.
        	getControl("VolumeControl");
			if (vc != null) {
				vc.setLevel(50);
			}
			
			//移动
    	movePlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sounds/move.mid"), "audio/midi");
    	movePlayer.realize();
    	movePlayer.prefetch();
    	vc = 
        	(VolumeControl) movePlayer.
        	getControl("VolumeControl");
			if (vc != null) {
				vc.setLevel(50);
			}
			
			//触及机关
    	touchOrganPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sounds/touchorgan.mid"), "audio/midi");
    	touchOrganPlayer.realize();
    	touchOrganPlayer.prefetch();
    	vc = 
        	(VolumeControl) touchOrganPlayer.
        	getControl("VolumeControl");
			if (vc != null) {
				vc.setLevel(50);
			}
			
			//开门
    	openBridgePlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sounds/openbridge.mid"), "audio/midi");
    	openBridgePlayer.realize();
    	openBridgePlayer.prefetch();
    	vc = 
        	(VolumeControl) openBridgePlayer.
        	getControl("VolumeControl");
			if (vc != null) {
				vc.setLevel(50);
			}
    	
			//背景声音
			{
      	touyunPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sounds/touyun1.mid"), "audio/midi");
      	touyunPlayer.realize();
      	touyunPlayer.prefetch();
      	vc = 
          	(VolumeControl) touyunPlayer.
          	getControl("VolumeControl");
  			if (vc != null) {
  				vc.setLevel(50);
  			}
			}
			
			//seperate声音
			{
      	sepPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sounds/sep.mid"), "audio/midi");
      	sepPlayer.realize();
      	sepPlayer.prefetch();
      	vc = 
          	(VolumeControl) sepPlayer.
          	getControl("VolumeControl");
  			if (vc != null) {
  				vc.setLevel(50);
  			}
			}
			
			
			//错误
    	cuowuPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sounds/cuowu.mid"), "audio/midi");
    	cuowuPlayer.realize();
    	cuowuPlayer.prefetch();
    	vc = 
        	(VolumeControl) cuowuPlayer.
        	getControl("VolumeControl");
			if (vc != null) {
				vc.setLevel(50);
			}
			
    } catch (Exception exception) {
      // One try covers every load, so an exception at any step leaves that player and every later
      // one null; the error is only printed.
      exception.printStackTrace();
    }
    // states is created after the try, so it exists even when loading failed; slots 0 and 2 to 9
    // map to the background, over, logo, move, pass, touch-organ, open-bridge, sep and error
    // players.
    states = new byte[10];
    resetStates();
  }
  
  /**
   * 复位声音状态。
   */
  private void resetStates() {
    // All 10 slots are set to 0, which means stopped.
    for (int i = 0; i < 10; i++) {
      states[i] = 0;
    }
  }

  
  /**
   * 音乐状态。
   */
  public final void updateStates() {
    // Clearing first means a player in any state other than PREFETCHED or STARTED, such as CLOSED
    // or REALIZED, reads as 0.
    resetStates();
    //游戏背景;
    if (touyunPlayer.getState() == Player.PREFETCHED) {
      states[0] = 0;
    } else if (touyunPlayer.getState() == Player.STARTED) {
      states[0] = 1;
    }
    
    //过关
    if (overPlayer.getState() == Player.PREFETCHED) {
      states[2] = 0;
    } else if (overPlayer.getState() == Player.STARTED) {
      states[2] = 1;
    }
    
    //游戏开场
    if (logoPlayer.getState() == Player.PREFETCHED) {
      states[3] = 0;
    } else if (logoPlayer.getState() == Player.STARTED) {
      states[3] = 1;
    }
    
    //移动
    if (movePlayer.getState() == Player.PREFETCHED) {
      states[4] = 0;
    } else if (movePlayer.getState() == Player.STARTED) {
      states[4] = 1;
    }
    
    //通关
    if (passPlayer.getState() == Player.PREFETCHED) {
      states[5] = 0;
    } else if (passPlayer.getState() == Player.STARTED) {
      states[5] = 1;
    }
    
    //触及机关
    if (touchOrganPlayer.getState() == Player.PREFETCHED) {
      states[6] = 0;
    } else if (touchOrganPlayer.getState() == Player.STARTED) {
      states[6] = 1;
    }
    
    //开门
    if (openBridgePlayer.getState() == Player.PREFETCHED) {
      // Only STARTED gives 1; CellEffect reads slot 7 this way before starting the open-bridge
      // sound.
      states[7] = 0;
    } else if (openBridgePlayer.getState() == Player.STARTED) {
      states[7] = 1;
    }
    
    //seperate声音
    if (sepPlayer.getState() == Player.PREFETCHED) {
	    states[8] = 0;
    } else if (sepPlayer.getState() == Player.STARTED) {
	    states[8] = 1;
    }
    
    //错误
    if (cuowuPlayer.getState() == Player.PREFETCHED) {
	    states[9] = 0;
    } else if (cuowuPlayer.getState() == Player.STARTED) {
	    states[9] = 1;
    }
  }
  
  /**
   * 播放过关音乐。
   */
  public final void playOver() {
    if (!enabled) {
      return;
    }
    try {
      // Stopping first keeps one sound playing at a time, and it also stops this player if it is
      // still running.
      stopAll();
      // The slot is set before start, so it reads 1 even if start then fails, until updateStates
      // rebuilds it.
      states[2] = 1;
      // ready may return a new Player, so the field is reassigned to keep later calls on the live
      // one.
      overPlayer = ready(overPlayer, "/sounds/over.mid");
      // A stopped player keeps its media position, so rewinding to 0 makes each call play from the
      // beginning.
      overPlayer.setMediaTime(0L);
      overPlayer.start();
    } catch (Exception exception) {
      // Any failure, including a null player left by a failed constructor, is printed and the
      // sound is skipped.
      exception.printStackTrace();
    }
  }
  
  /**
   * 播放Logo音乐。
   */
  public final void playLogo() {
	if (!enabled) {
	  return;
	}
    try {
      stopAll();
      states[3] = 1;
      // Same steps as playOver, with slot 3 for the logo player.
      logoPlayer = ready(logoPlayer, "/sounds/logo.mid");
      logoPlayer.setMediaTime(0L);
      logoPlayer.start();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }
  
  /**
   * 播放移动音乐。
   */
  public final void playMove() {
	if (!enabled) {
	  return;
	}
    try {
      stopAll();
      states[4] = 1;
      movePlayer = ready(movePlayer, "/sounds/move.mid");
      movePlayer.setMediaTime(0L);
      movePlayer.start();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }
  
  /**
   * 播放通关声音。
   */
  public final void playPass() {
	if (!enabled) {
	  return;
	}
    try {
      stopAll();
      states[5] = 1;
      // Same steps as playOver, with slot 5 for the pass player.
      passPlayer = ready(passPlayer, "/sounds/pass.mid");
      passPlayer.setMediaTime(0L);
      passPlayer.start();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }
  
  /**
   * 播放触及机关声音。
   */
  public final void playTouchOrgan() {
	if (!enabled) {
	  return;
	}
    try {
      stopAll();
      states[6] = 1;
      touchOrganPlayer = ready(touchOrganPlayer, "/sounds/touchorgan.mid");
      touchOrganPlayer.setMediaTime(0L);
      touchOrganPlayer.start();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }
  
  /**
   * 播放开门声音。
   */
  public final void playOpenBridge() {
	if (!enabled) {
	  return;
	}
    try {
      stopAll();
      states[7] = 1;
      // Slot 7 set here is the value CellEffect checks through updateStates before calling this
      // again.
      openBridgePlayer = ready(openBridgePlayer, "/sounds/openbridge.mid");
      openBridgePlayer.setMediaTime(0L);
      openBridgePlayer.start();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }
  
  /**
   * 播放seperate声音。
   */
  public final void playSep() {
	if (!enabled) {
	  return;
	}
    try {
      stopAll();
      states[8] = 1;
      sepPlayer = ready(sepPlayer, "/sounds/sep.mid");
      sepPlayer.setMediaTime(0L);
      sepPlayer.start();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }
  
  
  /**
   * 播放错误声音。
   */
  public final void playCuowu() {
	if (!enabled) {
	  return;
	}
    try {
      stopAll();
      // stopAll never stops cuowuPlayer, so calling this while it plays rewinds the running player
      // rather than starting from a stopped one.
      states[9] = 1;
      cuowuPlayer = ready(cuowuPlayer, "/sounds/cuowu.mid");
      cuowuPlayer.setMediaTime(0L);
      cuowuPlayer.start();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * 取得可播放的播放器。MicroEmulator在播放到结尾时关闭播放器，关闭的播放器按原样重新加载。
   */
  private Player ready(Player player, String name) throws Exception {
    // Any state but CLOSED, including UNREALIZED, returns the player as it is; a null player
    // throws here and the caller's catch handles it.
    if (player.getState() != Player.CLOSED) {
      return player;
    }
    // A closed player cannot be reused, so a new one is built from the same resource with the same
    // realize, prefetch and volume steps as the constructor.
    player = Manager.createPlayer(this.getClass().getResourceAsStream(name), "audio/midi");
    player.realize();
    player.prefetch();
    VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
    if (vc != null) {
      vc.setLevel(50);
    }
    return player;
  }

  /**
   * 停止音乐（错误声音除外）。
   */
  public final void stopAll() {
	// touyunPlayer is stopped without a CLOSED check; any exception, such as the
	// IllegalStateException that a closed player throws, is caught and printed.
	if ( touyunPlayer != null ) {
		try {
			touyunPlayer.stop();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
    // The other players are skipped when CLOSED because stop on a closed player throws; each stop
    // has its own try so that one failure does not leave the later players running.
    if (overPlayer != null && overPlayer.getState() != Player.CLOSED) {
      try {
        overPlayer.stop();
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    }
    if (logoPlayer != null && logoPlayer.getState() != Player.CLOSED) {
        try {
          logoPlayer.stop();
        } catch (Exception exception) {
          exception.printStackTrace();
        }
    }
    if (movePlayer != null && movePlayer.getState() != Player.CLOSED) {
        try {
          movePlayer.stop();
        } catch (Exception exception) {
          exception.printStackTrace();
        }
    }
    if (passPlayer != null && passPlayer.getState() != Player.CLOSED) {
        try {
        	passPlayer.stop();
        } catch (Exception exception) {
          exception.printStackTrace();
        }
    }
    if (touchOrganPlayer != null && touchOrganPlayer.getState() != Player.CLOSED) {
        try {
        	touchOrganPlayer.stop();
        } catch (Exception exception) {
          exception.printStackTrace();
        }
    }
    if (openBridgePlayer != null && openBridgePlayer.getState() != Player.CLOSED) {
      try {
    	  	openBridgePlayer.stop();
      } catch (Exception exception) {
          exception.printStackTrace();
      }
    }
    // Stopping a player that is not started has no effect, so stopAll can be called at any time.
    if (sepPlayer != null && sepPlayer.getState() != Player.CLOSED) {
      try {
    	  	sepPlayer.stop();
      } catch (Exception exception) {
          exception.printStackTrace();
      }
    }
    
  }
}
