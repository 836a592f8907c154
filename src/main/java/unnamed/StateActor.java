/*
 * Runs per-tick behaviour for many kinds of world object, chosen by Levels.typeKinds[typeId]:
 * pickups, coins, camera regions, dialog and stronghold triggers, a key-locked door, a companion
 * that trails the player, moving platforms, homing orbs, falling hazards, a stage-select menu and
 * short-lived attacks. Most kinds read their level parameters through readParam while bit
 * 1074266112 is set and then clear that bit, so setup runs once each time the bit is raised.
 * Static fields carry state between actors and between ticks: doneFlags remembers finished
 * triggers by index, activeRegion and blocked decide which region clamps the camera, hitCount
 * counts stronghold hits, and menuCursor, maxStage, menuOpen and confirmed link the kind-109 logic
 * in runStateMachine to its drawing in render.
 */
package unnamed;

import game.Config;
import game.Inventory;
import game.Item;
import game.MathUtil;
import game.World;

import javax.microedition.lcdui.Graphics;

/**
 * Final Actor subclass that serves every kind handled here, so instance fields such as params,
 * attrs, timer and state mean different things depending on the kind.
 */
public final class StateActor extends Actor {
	
	/**
	 * Finished-trigger flags, indexed by a value each actor reads at setup into flagIndex; kinds
	 * 501, 503 and 107 set their slot on completion and check it at setup to jump to their
	 * finished state. The array holds 50 entries, so an index outside 0..49 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static boolean[] doneFlags;
	/**
	 * This actor's slot in doneFlags, read from param 0x400F (kinds 503 and 107) or 0x4010 (kind
	 * 501).
	 */
	private int flagIndex = 0;

    /**
     * Static, so every kind-503 actor adds to the same count; it is reset to 0 only when it
     * reaches 5.
     */
    private static int hitCount = 0;
	/**
	 * Kind 502 only: the companion's goal and current x, both in whole pixels.
	 */
	private int targetX = 0;
	private int currentX = 0;
	/**
	 * Kind 126 reads row 0's first two entries as its velocity each tick: -1280 and 2048 in 8.8
	 * fixed point move it 5 pixels left and 8 pixels down per tick.
	 */
	private static int[][] pathTable = {
		{-1280,2048,0,2560,1280,2048},
		{-1792,1792,-662,2472,662,2472,1792, 1792},
		{-2048,1280,-1280,2048,0,2560,1280,2048,2048,1280}};
    /**
     * Kind 121's per-tick step in fixed point, set once at setup from MathUtil.random(10, 20)
     * shifted left by 8.
     */
    private int moveStep = 0;
	static {
		StateActor.doneFlags = new boolean[50];
	}

    /**
     * Ticks counted by attackUnits while the attack is in range; an attack with attrs[4] <= 0 is
     * removed once this reaches 50.
     */
    private int waitTicks = 0;
    /**
     * Set true by a mode-4 attack that hits another actor.
     */
    public static boolean attackFlag = false;
    /**
     * Added to the coin's value in kind 8 and to PlayerUnit.score when a kind-211 orb reaches the
     * player.
     */
    public int bonus = 0;
    /**
     * Kind 204: whether overlapping the player has already started its motion.
     */
    private boolean launched;
    /**
     * Indexed by a kind-300 actor's anim, so that anim must stay within 0..3.
     */
    public static int[] tileFlags = {0, 0, 0, 0};
    /**
     * Id of the kind-3 region whose bounds currently clamp the camera; while it is -1 the first
     * kind-3 actor processed takes the camera regardless of where the player is.
     */
    public static int activeRegion = -1;
    /**
     * Raised by an unfinished kind-503 actor at setup; while true no kind-3 region can take the
     * camera, so its limits stay fixed until that stronghold finishes and clears it.
     */
    public static boolean blocked = false;
    private int coinValue = 0;
    /**
     * Kind 7's pickup type from param 0x400F: 1 adds an energy stone, 2 adds a first-aid item; any
     * other value is removed on touch with no effect.
     */
    private int itemType = 0;
    /**
     * Capped at 4 by kind 7; a stone touched at the cap stays in the world.
     */
    public static int energyStones = 0;
    public static int firstAidCount = 0;
    /**
     * Highest row index of the kind-109 menu; kind 3 raises it but never lowers it.
     */
    public static int maxStage = 0;
    /**
     * Kind-109 menu row, kept within 0..maxStage by the up and down keys.
     */
    public static int menuCursor = 0;
    public static boolean confirmed = false;
    public static boolean menuOpen = false;
    private int tickCount = 0;
    /**
     * Kind 108: ticks since setup and the tick on which state 1 starts.
     */
    private int tickLimit = 0;
    /**
     * Kind 9: effect id from param 0x4018, spawned when the actor is triggered.
     */
    private int effectId = 0;

    /**
     * When bit 8 is set, resets the actor and sets bits 0x1000001 before the superclass update
     * runs, so that update sees the reset state.
     */
    public final void update() {
    	if( this.hasFlag(8) ) {
    		this.resetState();
    		this.flags |= 0x1000001;
    	}
        super.update();
    }

    /**
     * Returns false without running any kind logic when the superclass step returns false;
     * otherwise it runs the branch for this kind and returns true. Kinds with no case here do
     * nothing extra.
     */
    public final boolean runStateMachine() {
        if(!super.runStateMachine()) {
            return false;
        }
        final short t = Levels.typeKinds[this.typeId];
        switch(t) {
            case 2:
            {
            	this.defaultBehavior();
            	break;
            }
            case 3:
            {
                // Region setup: params[0] and params[1] give the origin and params[2] and
                // params[3] the size, all counted in whole screens. For example {1, 0, 2, 1}
                // covers pixels x 240..719 and y 0..319.
                final Actor e = this;
                if (e.hasFlag(1074266112)) {
                    e.params[0] = e.readParam(0x400F);
                    e.params[1] = e.readParam(0x4010);
                    e.params[2] = e.readParam(0x4011);
                    e.params[3] = e.readParam(0x4012);
                    e.clearFlag(1074266112);
                }
                // While this region holds the camera and its param 0x4013 is 1, maxStage is raised
                // to at least stageCount - 2; with 5 stages that is 3. The println only writes a
                // console trace.
                if( StateActor.activeRegion == e.id && e.readParam(0x4013) == 1 ) {
                    System.out.println( "这里" );
                    StateActor.maxStage = StateActor.maxStage > World.stageCount - 2 ? StateActor.maxStage : World.stageCount - 2;
                }
                // player's next position in pixels, tested against this region (in screens of 240x320)
                final int px = World.player.x + World.player.vx >> 8;
                final int py = World.player.y + World.player.vy >> 8;
                final boolean insideX = px >= e.params[0]*240 && px <= (e.params[0] + e.params[2])*240 - 1;
                final boolean insideY = py >= e.params[1]*320 && py <= (e.params[1] + e.params[3])*320 - 1;
                // A region takes the camera only when no stronghold is blocking and either no
                // region is active yet or the player's next position lies inside it; otherwise the
                // current limits stay.
                if( !StateActor.blocked && (StateActor.activeRegion == -1 || insideX && insideY) ) {
                    Camera.bounded = true;
                    // Limits are left, top, right and bottom in pixels; with the example region
                    // they become 240, 0, 720 and 320.
                    Camera.limits[0] = (short)(e.params[0]*240);
                    Camera.limits[1] = (short)(e.params[1]*320);
                    Camera.limits[2] = (short)(Camera.limits[0] + e.params[2]*240);
                    Camera.limits[3] = (short)(Camera.limits[1] + e.params[3]*320);
                    Camera.applyLimits(false);
                    // viewMode changes only when a different region takes over, not on every tick
                    // this region stays active.
                    if( StateActor.activeRegion != e.id ) {
                        World.viewMode = 2;
                    }
                    StateActor.activeRegion = e.id;
                }
                break;
            }
            case 7:
            {
                // Setup and pickup are exclusive through else-if, so a kind-7 pickup cannot be
                // collected on the tick its setup runs.
                if (hasFlag(1074266112)) {
                	clearFlag( 1074266112 );
                	itemType = readParam(0x400F);
                }
                else if (touches(World.player)) {
                	if( itemType == 1 ) {
                		// The break skips deactivate, so a stone touched at the cap stays in the
                		// world for a later pickup.
                		if(StateActor.energyStones == 4) {
                            World.player.showMessage( 0, "能量石已满！", (byte)0);
                            break;
                		}
                		else {
                			++StateActor.energyStones;
                            World.player.showMessage( 0, "能量石", (byte)0);
                		}
                	}
                	else if( itemType == 2 ) {
                		++StateActor.firstAidCount;
                        World.player.showMessage( 0, "急救包", (byte)0);
                	}
                    // Reached for every collected type, including unknown ones.
                    deactivate(false);
                }
                break;
            }
            case 8:
            {
                final StateActor e = this;
                // Coin setup reads its base value into params[0] and stops for this tick.
                if (e.hasFlag(1074266112)) {
                    e.clearFlag(1074266112);
                    e.setState(0);
                    e.params[0] = e.readParam(0x400F);
                    break;
                }
                final PlayerUnit player = World.player;
                // After updateMotion, all motion is zeroed once atRest holds, so a landed coin
                // stops sliding.
                e.updateMotion();
                if( e.atRest ) {
                    e.ay = 0;
                    e.vy = 0;
                    e.ax = 0;
                    e.vx = 0;
                }
                if( e.touches(player) ) {
                    final int extra = Inventory.bonuses[10];
                    // The coin's value and the drop's bonus, raised by the money bonus in percent;
                    // integer division truncates: 50 with a money bonus of 20 gives 50*120/100 = 60.
                    e.coinValue = (e.params[0] + e.bonus) * (extra + 100) / 100;
                    World.player.showMessage( e.coinValue, "金钱+" + e.coinValue,
                            (byte)1);
                    PlayerUnit.addMoney(e.coinValue);
                    e.deactivate(false);
                    // Marks the coin as collected; the timeout check below skips actors with this
                    // flag.
                    e.addFlag(-2147483520);
                    break;
                }
                // Only actors with a negative id time out. Because && short-circuits, timer only
                // advances for them, and the coin is removed on the first tick its timer has
                // passed 300.
                if( e.id < 0 && e.timer++ > 300 && !e.hasFlag(-2147483520) ) {
                    e.deactivate(false);
                }
                break;
            }
            case 9:
            {
                final StateActor e = this;
                if (e.hasFlag(1074266112)) {
                    e.effectId = e.readParam(0x4018);
                    e.clearFlag(1074266112);
                }
                // This bit is set by attackUnits when an attack in modes 3, 4 or 5 overlaps this
                // actor in anim 0.
                if ( e.hasFlag(1074790400) ) {
                	// Breaking it: state 4 and anim 1, a flag, and the stored effect spawned at
                	// its position facing the player's way; later ticks wait in anim 1 for sprite
                	// flag 4 to remove it.
                	e.setState(4);
                	e.setAnim(1);
                	e.addFlag(-2147483392);
                	e.clearFlag(1074790400);
                	Effects.spawn( e.x, e.y, e.effectId, World.player.getFacing(), 0 );
                }
                else if( e.anim == 1 ) {
                	if( e.sprite.hasFlag(4) ) {
                        e.deactivate(false);
                	}
                }
                break;
            }
            case 107:
            {
            	this.useDemonKey();
            	break;
            }
            case 501:
            {
                final StateActor s = this;
                if( s.hasFlag(1074266112) ) {
                    // Dialog setup publishes the dialog id globally and, if its doneFlags slot is
                    // already set, skips straight to state 9 and anim 1 so it plays out and
                    // disappears.
                    World.dialogId = s.readParam(0x400F);
                    s.flagIndex = s.readParam(0x4010);
                    if( StateActor.doneFlags[s.flagIndex] ) {
                        s.setState(9);
                        s.setAnim(1);
                    }
                    else {
                    	s.setState(0);
                    }
                    s.clearFlag(1074266112);
                }
                switch (s.state) {
                	case 0:
                	{
                        // While the player's box overlaps it, pressing key 16384 sets World mode
                        // 32 and marks a dialog as active.
                        Actor.findAt(s.id, Actor.tmpBox);
                        World.player.getBounds(1, Actor.tmpPos);
                        if (MathUtil.intersects(Actor.tmpBox, Actor.tmpPos) ) {
                        	if( Keys.isPressed(16384) ) {
                        		World.setMode( 32 );
                        		World.dialogActive = true;
                        	}
                        }
                        // The result is nulled once read, so only the first state-0 kind-501 actor
                        // processed on that tick consumes it.
                        if( World.dialogResult != null && World.dialogResult[3] ) {
                        	World.dialogResult = null;
                        	s.deactivate(false);
                        	// Recording completion makes the next setup of this trigger go to
                        	// state 9 instead of state 0.
                        	StateActor.doneFlags[s.flagIndex] = true;
                        }
                        break;
                	}
                    case 9:
                        if( s.sprite.hasFlag(4) ) {
                            s.deactivate(false);
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case 503:
            {
            	final StateActor s = this;
                if( s.hasFlag(1074266112) ) {
                	s.flagIndex = s.readParam(0x400F);
                	// A finished stronghold clears sound flag 14 and goes to state 9, anim 2 and
                	// sprite mode 8, where it only waits for its sprite to finish.
                	if( StateActor.doneFlags[s.flagIndex] ) {
                		Sound.soundFlags[14] = 0;
                		s.setState(9);
                		s.setAnim(2);
                		s.sprite.setMode(8);
                	}
                	else {
                		// An unfinished stronghold freezes camera regions through blocked, sets
                		// sound flag 14 and sets the bar maximum to 5.
                		StateActor.blocked = true;
                		s.setState(0);
                		// attrs[0] feeds the on-screen bar and counts down from 5. Clearing,
                		// however, is decided by the shared hitCount.
                		s.attrs[0] = 5;
                		s.attrs[1] = 5;
                		Sound.soundFlags[14] = 1;
                        Sound.setBarMax( s.attrs[1] );
                	}
                    s.clearFlag(1074266112);
                }
                
                switch(s.state) {
                   case 0:
                   {
                	   // Each hit flag costs one bar point and adds one to the shared hitCount,
                	   // then the flag is cleared so one hit counts once.
                	   if( s.hasFlag(1074790400) ) {
                		   --s.attrs[0];
                		   ++StateActor.hitCount;
                		   s.clearFlag(1074790400);
                	   }
                       Sound.setBarValue( s.attrs[0] );
                       // Actor.ignoreCollision is static: it is true while the player is within 32
                       // pixels horizontally and the sprite is on frame 0, and false otherwise.
                       if( Math.abs((s.x>>8) - (World.player.x>>8)) <= 32 && s.sprite.frameIndex == 0 ) {
                    	   Actor.ignoreCollision = true;
                       }
                       else {
                    	   Actor.ignoreCollision = false;
                       }
                	   // On the fifth hit it announces the capture, resets hitCount, changes
                	   // state, counts the capture in Stats.counters[9], marks the player's screen
                	   // cleared on WorldMap and records doneFlags. A player at pixel x 500, y 700
                	   // marks screen (2, 2).
                	   if( StateActor.hitCount >= 5 ) {
                           Sound.soundFlags[14] = 0;
                           World.player.showMessage( 0, "此据点已攻破", (byte)0);
                           StateActor.hitCount = 0;
                           s.changeState(1, 8);
                           ++Stats.counters[9];
                           WorldMap.markCleared( (World.player.x>>8)/240, (World.player.y>>8)/320 );
                           StateActor.doneFlags[s.flagIndex] = true;
                	   }
                       // Once anim 1 ends, collision and camera regions are released before
                       // removal; until then blocked stays true.
                       if( s.anim == 1 ) {
                       	if( s.sprite.hasFlag(4) ) {
                        	   Actor.ignoreCollision = false;
                        	   StateActor.blocked = false;
                               s.deactivate(false);
                       	}
                       }
                	   break;
                   }
                   case 9:
                       if( s.sprite.hasFlag(4) ) {
                           s.deactivate(false);
                       }
                       break;
                   default:break;
                }
                break;
            }
            case 502:
            {
                final StateActor companion = this;
                World.player.getBounds(1, Actor.tmpPos);
                if (companion.hasFlag(1074266112)) {
                    // On setup the companion is placed 0xf00 (15 pixels) behind the player along
                    // the player's facing, 15 pixels above tmpPos[1], and turned the player's way.
                    companion.x = World.player.x - World.player.getFacing()*0xf00;
                    companion.y = (Actor.tmpPos[1] - 15) << 8;
                    companion.setFacing(World.player.getFacing());
                    companion.clearFlag(1074266112);
                }
                
                companion.y = (Actor.tmpPos[1] - 15) << 8;
                // The goal x mixes the player's fixed-point x with the pixel box value tmpPos[0]
                // minus 15 per facing step, then shifts the sum down to pixels.
                companion.targetX = (World.player.x + (Actor.tmpPos[0] - 15 * companion.getFacing())) >> 8;
                companion.currentX = companion.x>>8;
                // Facing the same way, it starts running only when more than 32 pixels from its
                // goal, at 8 pixels per tick (facing << 11) plus 2 pixels per tick of acceleration
                // (facing << 9).
                if( companion.getFacing() == World.player.getFacing() ) {
                	if( Math.abs(companion.targetX - companion.currentX) > 32 ) {
                        companion.vx = companion.getFacing()<<11;
                        companion.ax = companion.getFacing()<<9;
                	}
                }
                else {
                    // Facing the other way it accelerates harder (facing << 10); once it has
                    // passed the goal by more than 15 pixels in its own direction, it turns to the
                    // player's facing, stops, and snaps behind the player.
                    companion.vx = companion.getFacing()<<11;
                    companion.ax = companion.getFacing()<<10;
                    if( (companion.currentX - companion.targetX)*companion.getFacing() > 15 ) {
                        companion.setFacing(World.player.getFacing());
                        companion.vx = 0;
                        companion.ax = 0;
                        companion.x = World.player.x - World.player.getFacing()*0xf00;
                    }
               }
               // While the player is in state 2, it is capped at the player's speed so it does not
               // overtake.
               if( companion.vx > World.player.vx && World.player.state == 2 && companion.getFacing() == World.player.getFacing() ) {
            	   companion.ax = 0;
            	   companion.vx = World.player.vx;
               }
               // Within 15 pixels of the goal while moving and facing the player's way, it stops
               // and snaps to the spot 15 pixels behind the player.
               if( Math.abs(companion.targetX - companion.currentX) <= 15 && companion.vx != 0 && companion.getFacing() == World.player.getFacing() ) {
                   companion.ax = 0;
            	   companion.vx = 0;
                   companion.x = World.player.x - World.player.getFacing()*0xf00;
               }

            	// Velocity is updated before position here, so a new acceleration already affects
            	// this tick's step.
            	companion.vx += companion.ax;
            	companion.vy += companion.ay;
            	companion.x += companion.vx;
            	companion.y += companion.vy;
      
               // 5*1024 is 20 pixels in fixed point; coming that close to the player also stops
               // the companion and snaps it behind.
               if( Math.abs( companion.x - World.player.x ) < 5*1024 ) {
            	   companion.ax = 0;
            	   companion.vx = 0;
                   companion.x = World.player.x - World.player.getFacing()*0xf00;
               }

                if (companion.isOnScreen()) {
                    companion.getBounds(2, Actor.tmpBox);
                    // The box corner is in pixels, so it is shifted left by 8 to give the
                    // fixed-point spawn position of the trail effect.
                    Effects.spawn(Actor.tmpBox[0] << 8, Actor.tmpBox[1] << 8, Config.trailEffect,
                            companion.getFacing(), 0);
                }
                break;
            }
            case 4: {
            	this.attackUnits();
            	break;
            }
            case 204: {
                final StateActor s = this;
                if (s.hasFlag(1074266112)) {
                	s.clearFlag( 1074266112 );
                	// Setup only clears launched and ends the tick, so no motion happens on that
                	// tick.
                	s.launched = false;
                	break;
                }
                Actor.findAt(s.id, Actor.tmpBox);
                World.player.getBounds(1, Actor.tmpPos);
                // Overlapping only launches once; later overlaps do not restart anim 1.
                if( MathUtil.intersects(Actor.tmpBox, Actor.tmpPos) ) {
                	if( !s.launched ) {
                		s.setAnim(1);
                		s.launched = true;
                	}
                }
                if( s.launched ) {
                	// Position is advanced before velocity, so the first moving tick uses the
                	// velocity the actor already had.
                	s.x += s.vx;
                	s.y += s.vy;
                	s.vx += s.ax;
                	s.vy += s.ay;
                }
                // Removal waits for both launch and sprite flag 4, so an unlaunched actor stays
                // however its sprite plays.
                if( s.launched && s.sprite.hasFlag(4) ) {
                	s.deactivate(false);
                }
                break;
            }
            case 1000: {
                if(hasFlag(1074266112)) {
                    clearFlag(1074266112);
                }
                // Kind 1000 does nothing but wait for sprite flag 4 and then remove itself.
                if (sprite.hasFlag(4)) {
                    deactivate(false);
                }
                break;
            }
            case 300: {
                if (hasFlag(1074266112)) {
                	params[0] = readParam(0x400F);
                    clearFlag(1074266112);
                }
                // tileFlags is indexed by this actor's anim; a slot of 1 removes every kind-300
                // actor in that anim.
                if( StateActor.tileFlags[anim]==1 ) {
                	deactivate(false);
                }
                else {
                    getBounds(1, Actor.tmpBox);
	                World.player.getBounds(1, Actor.tmpPos);
	                if( MathUtil.intersects(Actor.tmpBox, Actor.tmpPos) ) {
	                	// Pressing key 16384 while overlapping only calls Keys.clear here; this
	                	// branch does nothing else.
	                	if( Keys.isPressed(16384) ) {
	                        Keys.clear();
	                	}
	                }
                }
                break;
            }
            case 211: {
                final StateActor orb = this;
                if (orb.hasFlag(1074266112)) {
                    orb.setState(0);
                    orb.clearFlag(1074266112);
                    break;
                }
                long distanceSq = 0;
                switch (orb.state) {
                    case 0: {
                        // Moves, then accelerates; once vy is no longer negative both velocities
                        // become 0, so the orb stops where its rise ends.
                        orb.x += orb.vx;
                        orb.y += orb.vy;
                        orb.vx += orb.ax;
                        orb.vy += orb.ay;
                        if (orb.vy >= 0) {
                            orb.vx = orb.vy = 0;
                        }
                        final int dx = orb.x - World.player.x;
                        final int dy = orb.y - World.player.y;
                        // long prevents overflow, since an int square overflows beyond about 46341
                        // units (181 pixels). 640000*1024 is 25600 squared and 25600 is 100
                        // pixels, so the orb starts homing within 100 pixels of the player.
                        distanceSq = (long) dx * dx + (long) dy * dy;
                        if (distanceSq <= 640000 * 1024) {
                            orb.setState(1);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        final int aimX = World.player.x;
                        // It aims 8*1024 = 32 pixels above the player's y.
                        final int aimY = World.player.y - 8 * 1024;
                        final int dx = aimX - orb.x;
                        final int dy = aimY - orb.y;
                        // Each step covers a fifth of the remaining distance, but at least 5*256
                        // (5 pixels) in magnitude per axis; for example 10 pixels (2560) gives
                        // 512, which is raised to 1280. A zero distance counts as positive and
                        // gives +1280.
                        int stepX = dx / 5;
                        int stepY = dy / 5;
                        if( stepX < 5*256 && stepX >= 0 ) {
                        	stepX = 5*256;
                        }
                        if( stepX > -5*256 && stepX < 0 ) {
                        	stepX = -5*256;
                        }
                        if( stepY < 5*256 && stepY >= 0 ) {
                        	stepY = 5*256;
                        }
                        if( stepY > -5*256 && stepY < 0 ) {
                        	stepY = -5*256;
                        }
                        orb.x += stepX;
                        orb.y += stepY;
                        orb.getBounds(1, Actor.tmpBox);
                        World.player.getBounds(1, Actor.tmpPos);
                        if (MathUtil.intersects(Actor.tmpBox, Actor.tmpPos)) {
                        	orb.setState(2);
                        	orb.setAnim(1);
                        	// Score is added once, because state 2 never comes back to this
                        	// branch.
                        	PlayerUnit.score += orb.bonus;
                        	break;
                        }
                        break;
                    }
                    case 2: {
                        if (orb.sprite.hasFlag(4)) {
                            orb.deactivate(false);
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 108: {
                final StateActor e = this;
                if( e.hasFlag(1074266112) ) {
            	    // Setup reads the start tick and resets the counter; because setup runs before
            	    // the increment, a limit of 0 starts state 1 on that same tick.
            	    e.tickLimit = e.readParam(0x400F);
            	    e.tickCount = 0;
            	    e.setState(0);
                    e.clearFlag(1074266112);
                }
                
            	// Compared with ==, so state 1 starts exactly once, when tickCount reaches
            	// tickLimit; a negative limit never triggers.
            	if( e.tickCount == e.tickLimit ) {
            		e.setState(1);
            		e.setAnim(0);
            	}
            	e.tickCount ++;
            	
                if( e.state == 1 &&
                        e.isOnScreen() ) {
                    // In state 1, each tick on screen spawns the effect chosen by eventCode at the
                    // actor's position.
                    int effect = e.eventCode();
                    Effects.spawn(e.x, e.y, effect, e.getFacing(), 0);
                }
                break;
            }
            case 214: {
                final Actor platform = this;
                if (platform.hasFlag(1074266112)) {
                	platform.clearFlag(1074266112);
                	// Platform setup: params[4] is the start mode, params[0] the speed, params[1]
                	// the travel in pixels, params[2] the direction 0..3 and params[3] the wait.
                	// params[5] and params[6] become the higher and lower endpoints, and params[7]
                	// the sign of the next move.
                	platform.params[4] = platform.readParam(0x4013);
                	platform.params[0] = platform.readParam(0x400F);
                	platform.params[1] = platform.readParam(0x4010);
                	platform.params[2] = platform.readParam(0x4011);
                	platform.params[3] = platform.readParam(0x4012);
                	// Directions 0 and 1 travel vertically and 2 and 3 horizontally; 0 and 2 start
                	// at the high end and move toward lower values, 1 and 3 the reverse. For
                	// direction 1 with prevY at pixel 100 and travel 50, params[6] is 100,
                	// params[5] is 150 and params[7] is 1. Any other direction leaves params[5..7]
                	// as they were.
                	if ( platform.params[2] == 0 ) {
                		platform.params[7] = -1;
    		            platform.params[5] = (platform.prevY>>8);
    			        platform.params[6] = (platform.prevY>>8) + platform.params[1]*platform.params[7];
                	}
                	else if( platform.params[2] == 1 ) {
                		platform.params[7] = 1;
    		            platform.params[6] = (platform.prevY>>8);
    		            platform.params[5] = (platform.prevY>>8) + platform.params[1] * platform.params[7];
                	}
                	else if( platform.params[2] == 2 ) {
                		platform.params[7] = -1;
    		            platform.params[5] = (platform.prevX>>8);
                		platform.params[6] = (platform.prevX>>8) + platform.params[1] * platform.params[7];
                	}
                	else if( platform.params[2] == 3 ) {
                		platform.params[7] = 1;
    		            platform.params[6] = (platform.prevX>>8);
                		platform.params[5] = (platform.prevX>>8) + platform.params[1] * platform.params[7];
                	}
                	platform.setState(0);
                	break;
                }
                // The player's ride is updated before the platform moves this tick, and timer
                // grows by timeScale each tick.
                World.player.updateRide( platform );
                platform.timer +=  platform.timeScale();

                switch (platform.state) {
                    case 0: {
                    	if( platform.params[4] == 1 ) {
	                		// Mode 1 starts after the wait has passed: timer must exceed params[3]
	                		// scaled by timeScale.
	                		if( platform.timer > platform.params[3]*platform.timeScale() ) {
			            		platform.setState(1);
			                	if( platform.params[2] == 1 || platform.params[2] == 0  ) {
			                		// The shift binds after the multiply: speed 2 with sign -1
			                		// gives -2 << 8 = -512, 2 pixels per tick toward the lower
			                		// end.
			                		platform.vy = Math.abs(platform.params[0])*platform.params[7]<<8;
			                	}
			                	else {
				                	platform.vx = Math.abs(platform.params[0])*platform.params[7]<<8;
			                	}
	                		}
	                	}
                    	else if( platform.params[4] == 0 ) {
	                		// Mode 0 starts when the player's target is this platform or the
	                		// platform moved since its previous position.
	                		if( World.player.target == platform || platform.prevY != platform.y || platform.prevX != platform.x ) {
	                    		platform.setState(1);
	    	                	if( platform.params[2] == 1 || platform.params[2] == 0  ) {
	    	                		platform.vy = Math.abs(platform.params[0])*platform.params[7]<<8;
	    	                	}
	    	                	else {
	    		                	platform.vx = Math.abs(platform.params[0])*platform.params[7]<<8;
	    	                	}
	                		}
                    	}
                        break;
                    }
                    case 1: {
                    	// params[7] picks the endpoint being approached: params[5] when rising in
                    	// value, params[6] when falling.
                    	platform.moveBySpeed();
                    	if( platform.params[7] == 1 ) {
	                		if( platform.params[2] == 1 || platform.params[2] == 0  ) {
		                		// At an endpoint it is snapped exactly onto it, its direction is
		                		// reversed, and it returns to state 0 to wait again.
		                		if( platform.y >= platform.params[5]<<8 ) {
			                		platform.y = platform.params[5]<<8;
			                		platform.params[7] = -platform.params[7];
			                		platform.setState(0);
		                		}
	                		}
	                		else {
	                			if( platform.x >= platform.params[5]<<8 ) {
			                		platform.x = platform.params[5]<<8;
			                		platform.params[7] = -platform.params[7];
			                		platform.setState(0);
	                			}
	                		}
                    	}
                    	else {
	                		if( platform.params[2] == 1 || platform.params[2] == 0  ) {
		                		if( platform.y <= platform.params[6]<<8 ) {
			                		platform.y = platform.params[6]<<8;
			                		platform.params[7] = -platform.params[7];
			                		platform.setState(0);
		                		}
	                		}
	                		else {
	                			if( platform.x <= platform.params[6]<<8 ) {
			                		platform.x = platform.params[6]<<8;
			                		platform.params[7] = -platform.params[7];
			                		platform.setState(0);
	                			}
	                		}
                    	}
                        break;
                    }
                }
                if (World.player.target != null && World.player.target == platform) {
                    // A rider's y is pinned to the platform's y plus its sprite's bounds[1] in
                    // fixed point; only horizontal platforms pass their vx as pushX, and any
                    // platform back in state 0 sets pushX to 0.
                    World.player.y = platform.y + (platform.sprite.bounds[1] << 8);
                    if (platform.params[2] == 2 || platform.params[2] == 3)
                    World.player.pushX = platform.vx;
                    if (platform.state == 0) {
                        World.player.pushX = 0;
                    }
                }
                break;
            }
            case 109: {
                if( hasFlag(1074266112) ) {
                    clearFlag(1074266112);
                    setState(0);
                }
                Actor.findAt(id, Actor.tmpBox);
                World.player.getBounds(1, Actor.tmpPos);
                // Opening the menu needs state 0, overlap and key 16384; the break keeps the same
                // key press from confirming in this tick.
                if( MathUtil.intersects(Actor.tmpBox, Actor.tmpPos) && state ==0) {
                	if( Keys.isPressed(16384) ) {
                		setState(1);
                		menuOpen = true;
                        Keys.clear();
                        break;
                	}                    
                }
                if( state == 1 ) {
                	// Keys 1 and 2 move the cursor up and down, clamped to 0..maxStage, and each
                	// press is cleared so it moves one row.
                	if( Keys.isPressed(1) ) {
                		if( --menuCursor < 0 ) {
                			menuCursor = 0;
                		}
                        Keys.clear();
                	}
                	else if( Keys.isPressed(2) ) {
                		if( ++menuCursor > maxStage ) {
                			menuCursor = maxStage;
                		}
                        Keys.clear();                    
                	}
                	else if( Keys.isPressed(8192) ) {
                		setState(0);
                		menuOpen = false;
                        Keys.clear();                    
                	}
                	else if( Keys.isPressed(16384) || Keys.isHeld(16384) ) {
                		confirmed = true;
                		menuOpen = false;
                	}
                }
                break;
            }
            case 126: {
                final Actor n = this;
                if (n.hasFlag(1074266112)) {
                    n.clearFlag(1074266112);
                }
                // Velocity is reset from pathTable every tick, so any acceleration has no lasting
                // effect.
                n.vx = StateActor.pathTable[0][0];
                n.vy = StateActor.pathTable[0][1];
                n.x += n.vx;
                n.y += n.vy;
                // The actor is removed once off screen by the 200 and 200 margins.
                if (n.isOffScreen(200, 200)) {
                    n.deactivate(false);
                    break;
                }
                // In anim 0 it damages the player by attrs[4] on every tick of overlap.
                if (n.anim == 0) {
                    n.getBounds(1, Actor.tmpBox);
                    World.player.getBounds(1, Actor.tmpPos);
                    if(MathUtil.intersects(Actor.tmpBox, Actor.tmpPos)) {
                        World.player.takeDamage(n.attrs[4]);
                    }
                    break;
                }
                break;
            }
            case 121: {
                final StateActor n = this;
                if (n.hasFlag(1074266112)) {
                    n.clearFlag(1074266112);
                    n.setAnim(0);
                    // Setup picks one random speed for the actor's lifetime.
                    n.moveStep = MathUtil.random(10, 20);
                    n.moveStep <<= 8;
                }
                // Both directions move down by moveStep; facing 1 moves left, any other facing
                // moves right.
                if (n.getFacing() == 1) {
                    n.x -= n.moveStep;
                    n.y += n.moveStep;
                }
                else {
                    n.x += n.moveStep;
                    n.y += n.moveStep;
                }
                
                if (n.isOffScreen(200, 200)) {
                    n.deactivate(false);
                    break;
                }
                if (n.anim == 0) {
                    n.getBounds(1, Actor.tmpBox);
                    World.player.getBounds(1, Actor.tmpPos);
                    if(MathUtil.intersects(Actor.tmpBox, Actor.tmpPos)) {
                        World.player.takeDamage(n.attrs[4]);
                    }
                    break;
                }
                break;
            }
        }
        return true;
    }
    
    /**
     * In state 1 it damages each active actor with type flag bit 1, positive attrs[0], no respawn
     * timer and the required flag that it touches, by Config.damageTable[3][0] every tick, until
     * sprite flag 4 removes it. In state 0 it lives only while within 60*1024 by 80*1024 units
     * (240 by 320 pixels) of the player: it aims, moves, and hits actors or the player according
     * to mode.
     */
    private void attackUnits() {
        if ( this.hasFlag(1074266112) )
        {
            this.clearFlag(1074266112);
            this.setState(0);
            waitTicks = 0;
            return;
        }
        if ( this.state == 1 )
        {
            for( int i = World.firstActive; i != -1; i = World.nextActive[i] )
            {
            	Actor e = World.actors[i];
                if ((Levels.typeFlags[e.typeId]&1) != 0
                    && e.attrs[0] > 0 && e.respawnTimer <= 0
                    && e.hasFlag(-2147483640)
                    )
                {
                    if(touches(e))
                    {
	                    e.takeDamage(Config.damageTable[3][0]);
                    }
                }
            }
            if ( this.sprite.hasFlag(4) )
            {
                this.deactivate(false);
            }
            return;
        }
        if ( Math.abs(this.x - World.player.x) < 60 * 1024 && Math.abs(this.y - World.player.y) < 80 * 1024 )
        {
            // Mode 1 aims from the corner of its own box at the centre of the player's box,
            // passing 30 and 27 (30*9/10) to projectX and projectY. The vx == 0 test lets it aim
            // only while at rest horizontally, and an empty box skips aiming.
            if(this.mode == 1) {
                World.player.getBounds(1, Actor.tmpBox);
                int aimX = (Actor.tmpBox[0] + Actor.tmpBox[2]) / 2 << 8;
                int aimY = (Actor.tmpBox[1] + Actor.tmpBox[3]) / 2 << 8;
                this.getBounds(2, Actor.tmpBox);
                if (Actor.tmpBox[0] != Actor.tmpBox[2] && Actor.tmpBox[1] != Actor.tmpBox[3] && this.vx==0)
                {
                	int angle = MathUtil.angleOf(aimX-(Actor.tmpBox[0]<<8), aimY-(Actor.tmpBox[1]<<8));
                    this.vx = MathUtil.projectX(30, angle)<<8;
                    this.vy = MathUtil.projectY(30*9/10, angle)<<8;
                }
            }
            if(this.mode == 3) {
                // Mode 3 does nothing in the pet's absence or without a nearest actor.
                final Actor nearest = findNearest( -1, 1, 240, 0, 0);
                // Mode 3 needs both a nearest target and PlayerUnit.pet; without either it
                // is removed. It aims from pet's box corner toward the nearest actor.
                if ( nearest == null || PlayerUnit.pet == null ) {
                    this.deactivate(false);
                    return;
                }
                
                nearest.getBounds(1, Actor.tmpBox);
                int aimX = (Actor.tmpBox[0] + Actor.tmpBox[2]) / 2 << 8;
                int aimY = (Actor.tmpBox[1] + Actor.tmpBox[3]) / 2 << 8;
                PlayerUnit.pet.getBounds(1, Actor.tmpBox);
                if (Actor.tmpBox[0] != Actor.tmpBox[2] && Actor.tmpBox[1] != Actor.tmpBox[3] && this.vx==0)
                {
                	int angle = MathUtil.angleOf(aimX-(Actor.tmpBox[0]<<8), aimY-(Actor.tmpBox[1]<<8));
                    this.vx = MathUtil.projectX(30, angle)<<8;
                    this.vy = MathUtil.projectY(30*9/10, angle)<<8;
                }
            }

            // Position moves before velocity changes; moveWithin then applies the box to this
            // facing's limits.
            this.x += this.vx;
            this.y += this.vy;
            this.vx += this.ax;
            this.vy += this.ay;
            this.refreshSprite();
         
            this.getBounds(1, Actor.tmpBox);
            this.moveWithin(Actor.tmpBox, this.getFacing());
            // Settling on the ground with vertical motion and atRest switches to landAnim and
            // state 1, the state that damages touched actors.
            if( this.onGround && this.vy != 0 && atRest) {
                this.setAnim(landAnim);
                this.setState(1);
            }
            
            // Modes 3, 4 and 5 hit other actors, and also trigger kind-9 actors in anim 0 through
            // the bit handled in that kind.
            if((this.mode == 4 || this.mode==5||mode==3)) {
                this.getBounds(2, Actor.tmpBox);
                // The first actor hit ends the scan through return, so actors later in the active
                // list are neither triggered nor hit on that tick.
                for( int i = World.firstActive; i != -1; i = World.nextActive[i] )
                {
                	Actor e = World.actors[i];
                	if( Levels.typeKinds[e.typeId]==9 && e.anim==0 ) {
                		if( canInteract(e) ) {
                			e.addFlag(1074790400);
                		}
                	}
                    if (  (Levels.typeFlags[e.typeId]&1) != 0
                        && e.attrs[0] > 0 && e.respawnTimer <= 0
                        && e.hasFlag(-2147483640))
                    {
                        if(canInteract(e))
                        {
                            if( this.mode==4 ) {
                            	StateActor.attackFlag = true;
                            }
                            // Both sides are flagged on a hit: this attack with 1073807360 and the
                            // target with 1082130432.
                            this.addFlag(1073807360);
                            e.addFlag(1082130432);
                            boolean facingThis = e.isFacing( this );
                            
                            e.getBounds(1, Actor.tmpBox);

                            Actor hitEffect = null;
                            // The hit effect spawns only when this attack's param 0x400F is
                            // non-negative. The spawn point is the target box centre in fixed
                            // point: a box from 100 to 140 gives 240 << 7 = 30720, which is pixel
                            // 120.
                            if ( this.readParam(0x400F) >= 0 )
                            {
                            	if( facingThis ) {
                                	hitEffect = spawn(World.player.readParam(0x400F), Actor.tmpBox[0]+Actor.tmpBox[2]<<7, Actor.tmpBox[3]+Actor.tmpBox[1]<<7, false);
                                	hitEffect.setFacing( World.player.getFacing() );
                            	}
                            	else {
	                                hitEffect = spawn(World.player.readParam(0x400F), Actor.tmpBox[0]+Actor.tmpBox[2]<<7, Actor.tmpBox[3]+Actor.tmpBox[1]<<7, false);
                            	}
                                hitEffect.setFacing( World.player.getFacing() );
                            }
                            if( hitEffect != null ) {
                            	hitEffect.lifeTimer = 100;
                            	// A target hit from behind gets a random anim 0..3; a target
                            	// facing this actor gets anim 4.
                            	if( !facingThis ) {
                            		hitEffect.setAnim(MathUtil.random(0, 3));
                            	}
                            	else {
                            		hitEffect.setAnim( 4 );	
                            	}
                            }
                            this.setAnim(landAnim);
                            this.setState(1);
                            return;
                        }
                    }
                }
            }

            // The player branch below runs only for modes 0, 1 and 5 with positive attrs[4]; other
            // modes with positive attrs[4] use applyContactDamage except 3 and 4, which never hurt
            // the player here.
            if( (this.mode!=0 && this.mode != 1 && this.mode!=5) || this.attrs[4] <= 0 ) {
                if( this.attrs[4] > 0 && this.mode != 4 && this.mode != 5 && this.mode != 3 ) {
                    this.applyContactDamage();
                }
            }
            else {
                this.getBounds(2, Actor.tmpBox);
                // An empty box returns early, skipping the removal and wait checks for this tick.
                if (Actor.tmpBox[0] == Actor.tmpBox[2] || Actor.tmpBox[1] == Actor.tmpBox[3]) {
                    return;
                }
                if( this.canInteract(World.player) ) {
                	// After damaging the player it spawns the effect mirrored when this attack
                	// faces -1, then lands into state 1.
                	World.player.takeDamage(this.attrs[4]);
                	World.player.getBounds(1, Actor.tmpBox);
                	Actor hitEffect = null; 
                	if (this.readParam(0x400F) >= 0) {
                	    hitEffect = spawn(World.player.readParam(0x400F), Actor.tmpBox[0]+Actor.tmpBox[2]<<7, Actor.tmpBox[3]+Actor.tmpBox[1]<<7,
                	            this.getFacing() == -1);
                	  }
                	  if (hitEffect != null) {
                	        hitEffect.lifeTimer = 100;
                	        hitEffect.setAnim(1);
                        }
                    this.setAnim(landAnim);
                    this.setState(1);
                }
            }
            // A pinned attack survives the end of its animation.
            if( this.sprite.hasFlag(4) && !this.pinned)
            {
                this.deactivate(false);
                return;
            }
            if (this.isOffScreen(50, 50)) {
                this.deactivate(false);
                return;
            }
            waitTicks ++;
            // Attacks that deal no damage are removed after 50 in-range ticks.
            if ( this.attrs[4] <= 0 && waitTicks >= 50 ) {
            	this.deactivate(false);
            }
        }
        else
        {
        	// Leaving the 240 by 320 pixel range removes the attack.
        	this.deactivate(false);
        }
    }
    
    // consumes a key item from the inventory to open
    private void useDemonKey() {
        // A finished door skips straight to anim 2 on its first tick.
        final StateActor s = this;
        if( s.hasFlag(1074266112) ) {
        	s.flagIndex = s.readParam(0x400F);
        	if( StateActor.doneFlags[s.flagIndex] ) {
        		s.setState(1);
        		s.setAnim(2);
        		s.sprite.setMode(8);
        	}
        	else {
        		s.setState(0);
        	}
            s.clearFlag(1074266112);
            return;
        }
        // The subtraction runs before the shift, so this is the horizontal pixel distance; the
        // door responds within 20 pixels when World.player.canUse allows it.
        if( s.state == 0 && Math.abs(World.player.x - s.x>>8) <= 20 ) {
        	if( World.player.canUse( this ) ) {
        		if( Keys.isPressed( 16384 ) ) {
        			Keys.clear();
	                // The first inventory item whose text ends with the key suffix is removed, and
	                // the return right after removal keeps the shifted indices from mattering. If
	                // no item matches, a message says a key is needed.
	                for(int i = 0; i < Inventory.items.size(); i++ ) {
	        	        Item item = (Item)Inventory.items.elementAt(i);
	        	        if( item.getText(0).endsWith("钥匙")) {
	        	        	Inventory.removeItem(i);
	        	        	s.setState(1);
	        	        	s.setAnim(1);
	        	        	s.sprite.setMode( 8 );
	        	        	StateActor.doneFlags[s.flagIndex] = true;
	        	            World.player.showMessage( 0, "使用恶魔钥匙", (byte)0);
	        	            return;
	        	        }
	                }
                    World.player.showMessage( 0, "需要恶魔钥匙", (byte)0);
        		}
        	}
        }
    }
    
    // to draw menu texts
    public final void render( Graphics g )
    {
        // Kind 109 draws only its menu and only in state 1; every other kind uses the superclass
        // drawing.
        if (Levels.typeKinds[this.typeId] == 109) {
            if(state == 1)
            {
            	int rowY = 60;
                // The panel spans x 70..170 and y 40 down to 95 + maxStage*25; with maxStage 2
                // that is 40..145.
                Sound.fillPanel( g, 70, 40, 100, 55+maxStage*25, 0x80000000, 0 );
                g.setColor( 0xffffff );
                // The label sits in the panel's bottom-right corner at x 170.
                g.drawString( "返回", 170, 95+maxStage*25, Graphics.BOTTOM | Graphics.RIGHT );
                // The actor's sprite is reused as the cursor in anim 9, drawn at x 120 on row y 60
                // + 25*menuCursor, which lines up with the rows below.
                if( anim != 9 ) {
                	setAnim(9);
                }
                
                this.sprite.setPosition( 120, rowY+25*StateActor.menuCursor );
                this.sprite.draw(g, null);
                this.refreshSprite();
                // A new Sprite is built each frame from Levels.dialogs[iconIndex], and frame i is
                // drawn as row i, giving maxStage + 1 rows 25 pixels apart.
                Sprite dialog = new Sprite(Levels.dialogs[(this.iconIndex)]);
                for( int i=0; i<=maxStage; i++ ) {
                    dialog.setFrame(i);
                    dialog.setPosition(120, rowY);
                    dialog.draw(g, null);
                    rowY += 25;
                }
            }
        }
        else {
            super.render(g);
        }
    }
}
