/*
 * Runs the per-frame logic of enemy actors on top of the Actor base. update prepares gravity and
 * zeroes attrs before handing off; runStateMachine, once the base machine succeeds and paused is
 * off, picks a branch by Levels.typeKinds[typeId]. Most branches run an init block while flag
 * 1074266112 is raised, loading params and attrs through readParam. Otherwise they react to flag
 * 1074790400 using attrs[0] as health, some move through stepMotion and moveWithin, and each steps
 * its own switch on state, usually advancing when sprite flag 4 is set. The branches share the
 * bounds and target scratch boxes, reach the player through World.player, and change static state
 * outside the actor: paused, StateActor.blocked and attackFlag, and the Sound bar and flags.
 */
package unnamed;

import game.MathUtil;
import game.World;

import javax.microedition.lcdui.Graphics;

/**
 * One enemy class whose behaviour is picked by Levels.typeKinds[typeId]. Type 4 ends once
 * checkTimer(10, 20) passes. Types 100, 101 and 507 patrol around their origin. Types 105 and 106
 * hold the shared blocked flag while alive. Types 504 to 507 blast or spawn effects when they
 * finish. Type 999 flies out from its origin and respawns.
 */
public final class Enemy extends Actor {
    /**
     * The default position of the object when it is respawned.
     */
    private int originX = 0, originY = 0;
    /**
     * Set at init from readParam(16406) == 1 in types 100 and 101. Type 100 uses it to start in
     * state 9 with animation 24 instead of state 0 with animation 4.
     */
    private boolean reversed;
    /**
     * Copied from params[6] during init of types 100 and 101 and passed to World.player.reward
     * when the enemy dies.
     */
    private int level = 0;
    /**
     * frameCounter counts the 200-frame respawn wait in type 100 state 495 and in type 999 state
     * 3, and is also the bob phase of type 999's flight. bobRange is 5 << 10 = 5120, the first
     * argument to MathUtil.sin in that flight.
     */
    private int frameCounter = 0,
                bobRange = 5 << 10;
    /**
     * Set only by type 999 on a lethal hit, and cleared in its state 2 once the drop has been
     * decided.
     */
    private boolean shotDown = false;
    /** This actor's and the player's boxes. */
    private int[] bounds = new int[4], target = new int[4];
    /**
     * Static, so a single value freezes the type branches of every Enemy at once.
     */
    public static boolean paused;
	
    public final void update() {
        // With flag 8 set, the actor drops its input and gets gravity before the flags below are
        // raised.
        if (this.hasFlag(8)) {
            this.clearInput();

            this.applyGravity();
            // 0x1000001 is bits 0 and 24 (1 + 16777216), ORed in so that every other bit of flags
            // keeps its value.
            this.flags |= 0x1000001;
        }
        // Every attrs slot is set to 0 here, including the health in attrs[0] and attrs[1] and the
        // damage in attrs[4] that the init blocks set. super.update runs after this loop, so it
        // sees the zeroed values.
        for (int i = 0; i < this.attrs.length; i++) {
            this.attrs[i] = 0;
        }
        super.update();
    }

    /**
     * Always returns false, whatever super.setState returned.
     */
    public final boolean setState(int id) {
        super.setState(id);
        return false;
    }

    /**
     * Returns false when the base machine returns false or when paused is set. Otherwise it
     * returns true after the selected type branch has run, with acted cleared. A typeKinds value
     * that has no case here still reaches the end and returns true.
     */
    public final boolean runStateMachine() {
        // A false from the base machine ends the call before paused is tested.
        if (!super.runStateMachine())
            return false;

        // super.runStateMachine still runs while paused, and acted is not reset on either early
        // return.
        if (paused)
            return false;

        // Behaviour comes from Levels.typeKinds. Each type initializes on event 1074266112, then steps
        // its own switch on this.state.
        switch (Levels.typeKinds[typeId]) {
            case 4:
                if (this.checkTimer(10, 20)) {
                    this.deactivate(false);
                }
                break;
            case 100:
                // Respawn paths raise this same value again through addFlag, so the init block
                // also runs after each respawn.
                if (hasFlag(1074266112)) {
                    // initialize.
                    params[ 0 ] = readParam(16399);
                    params[ 1 ] = readParam(16400);
                    params[ 2 ] = readParam(16401);
                    params[ 3 ] = readParam(16402);
                    params[ 4 ] = readParam(16403);
                    params[ 5 ] = readParam(16404);

                    reversed = readParam(16406) == 1;
					
                    // Each pass reads key (i + 23) | 0x4000, because + binds tighter than |. For i
                    // = 0 that is 23 | 16384 = 16407, and for i = 5 it is 16412. So params[6] to
                    // params[11] hold keys 16407 to 16412, and params[11] is the death effect id
                    // used below.
                    for (byte i = 0; i < 6; i++) {
                        params[ i + 6 ] = readParam(i + 15 + 8 | 0x4000);
                    }
					
                    // statsRow selects the Stats.table row whose entries 0, 4 and 5 give the
                    // coefficients for health, damage and attrs[5].
                    int statsRow = readParam(16413);
                    // params[6] is the level L used in each stat polynomial below.
                    level = params[6];
			
                    // attrs[0] records current health
                    // attrs[1] records max health
                    attrs[ 0 ] = attrs[ 1 ] = (short)(((Stats.table[ statsRow ][ 0 ][3] / 100) + ((params[ 6 ] * Stats.table[ statsRow ][ 0 ][2]) / 100)) + ((params[ 6 ] * params[ 6 ] * Stats.table[ statsRow ][ 0 ][1]) / 100) + ((params[ 6 ] * params[ 6 ] * params[ 6 ] * Stats.table[ statsRow ][ 0 ][0]) / 100));
				
                    // Set damage
                    attrs[ 4 ] = (short)(((Stats.table[ statsRow ][ 4 ][3] / 100) + ((params[ 6 ] * Stats.table[ statsRow ][ 4 ][2]) / 100)) + ((params[ 6 ] * params[ 6 ] * Stats.table[ statsRow ][ 4 ][1]) / 100) + ((params[ 6 ] * params[ 6 ] * params[ 6 ] * Stats.table[ statsRow ][ 4 ][0]) / 100));
					
					// Each stat is c3/100 + L*c2/100 + L*L*c1/100 + L*L*L*c0/100, taking c3 to c0
					// from entries [3] to [0]. Each term is truncated on its own, and the sum is
					// then cast to short. With L = 4 and coefficients {10, 0, 50, 300}: 300/100 =
					// 3, 4*50/100 = 2, the c1 term is 0, 64*10/100 = 6, for a total of 11. Health
					// and damage above use the same pattern with entries 0 and 4.
					attrs[ 5 ] = (short)(((Stats.table[ statsRow ][ 5 ][3] / 100) + ((params[ 6 ] * Stats.table[ statsRow ][ 5 ][2]) / 100)) + ((params[ 6 ] * params[ 6 ] * Stats.table[ statsRow ][ 5 ][1]) / 100) + ((params[ 6 ] * params[ 6 ] * params[ 6 ] * Stats.table[ statsRow ][ 5 ][0]) / 100));

                    // The flag is cleared before the start state is set, so the next call takes
                    // the else branch.
                    clearFlag(1074266112);
					
                    refresh();
					
                    // State 9 with animation 24 drops to state 0 with animation 4 when that
                    // animation ends, so both starts end in the same idle.
                    if (reversed) {
                        this.setState(9);
                        setAnim(24);
                    }
                    else {
                        this.setState(0);
                        setAnim(4);
                    }
					
                    // The origin is taken at the end of init, from wherever the actor stands. The
                    // patrol range in state 10 and the respawn in state 495 both measure from it.
                    // On a respawn, x and y are set to the origin before the event is raised, so
                    // the origin does not drift.
                    originX = this.x;
                    originY = this.y;
                }
				else {
                    // Check if the player is in reach.
                    this.getBounds(1, bounds);
                    World.player.getBounds(1, target);
				
                    if (MathUtil.intersects( bounds, target )) {
                        // takeDamage is called on every frame the boxes overlap, using the damage in
                        // attrs[4].
                        World.player.takeDamage( attrs[ 4 ] );
                    }
					
                    // Death is checked first, so a lethal hit never leads into the stagger or the
                    // counterattack below. At most one of the three outcomes runs for each hit.
                    if (hasFlag(1074790400)) {
                        if (attrs[ 0 ] <= 0) {
                            World.player.reward( level );

                            this.setState(4);
                            this.setAnim(21);
                            // An effect id of -1 in params[11] means no death effect is spawned.
                            if (this.params[11] != -1)
                                Effects.spawn(this.x, this.y, this.params[11], World.player.getFacing(), 0);
                        }
                        else if (World.player.attrs[ 37 ] == 2 && StateActor.attackFlag){
                            // attackFlag is static on StateActor. Clearing it here means a single
                            // raise staggers only the first enemy that reads it while the player's
                            // attrs[37] is 2.
                            StateActor.attackFlag = false;
                            this.setState(5);
                            setAnim(1);
                        }
                        else if (!this.touches(World.player)){
                            // Attack if player is too far.
                            this.aimAt(World.player);
                            this.setState(3);
                            setAnim(8);
                        }

                        // In type 100, the hit flag is cleared after any hit, lethal or not, so
                        // each hit is handled once.
                        this.clearFlag(1074790400);

                        // Clearing sprite flag 4 stops the sprite.hasFlag(4) tests in the state switch
                        // below from firing this frame on a value left from before the new
                        // animation.
                        sprite.clearFlag(4);
                    }
				
                    // inView follows playerWithin(48, false) on each frame, whatever the state.
                    if (this.playerWithin(48, false)) {
                        inView = true;
                    }
                    else {
                        inView = false;
                    }

					
                    // stepMotion runs before moveWithin, and both run in every state of this
                    // branch, including death and respawn.
                    this.stepMotion();

                    this.moveWithin(bounds, this.getFacing());
					
                    // When moveWithin reports finished, the enemy turns and falls back to state 0
                    // with animation 4.
                    if (this.finished) {
                        this.turnAround();
                        this.setState(0);
						
                        setAnim(4);
                    }

                    switch (this.state) {
                        default:
                            break;
                        case 0:
                            // 61440 and 81920 are 240 << 8 and 320 << 8. A player within 240 whole
                            // units horizontally and 320 vertically wakes an idle enemy into
                            // patrol state 10 with animation 6.
                            if (Math.abs(this.x - World.player.x) <= 61440 && Math.abs(this.y - World.player.y) <= 81920) {
                                this.setState(10);
                                setAnim(6);
                            }
                            break;
                        case 3:
                            // When the attack animation ends, MathUtil.random(0, 1) picks between
                            // attacking toward the player again and turning back to patrol.
                            if (sprite.hasFlag(4)) {
                                if (MathUtil.random(0, 1) == 0) {
                                    this.aimAt(World.player);
                                    this.setAnim(8);
                                }
                                else {
                                    this.turnAround();
                                    this.setState(10);
                                    this.setAnim(6);
                                }
                            }
                            if (hasHitbox() && eventCode() != 0) {
					
                                // Get weapon hitbox.
                                this.getBounds(2, bounds);

                                // At this point bounds holds the weapon box, not the body box. The
                                // effect spawns at its corner, shifted << 8 into position units,
                                // with the stats-table damage from attrs[4].
                                Effects.spawn((bounds[0] << 8), (bounds[1] << 8), eventCode(), this.getFacing(), this.attrs[4]);
                            }
                            else {
                                // clearAttack runs on each frame of state 3 where there is no
                                // active hitbox or the event code is 0.
                                this.clearAttack();
                            }
                            break;
                        case 4:
                            // 1075838976 is added on the first frame of state 4 and left set; the
                            // hasFlag guard keeps it from being added twice.
                            if (!hasFlag(1075838976))
                                this.addFlag(1075838976);

                            if (sprite.hasFlag(4)) {
                                inView = false;

                                // The drop's type comes from the player's readParam(16400). It
                                // appears 30 units (7680) above the enemy, facing left when the
                                // enemy faces -1, and is launched with vx -768 and vy -2560 under
                                // ay 512. Its bonus is the enemy's level.
                                StateActor drop = ((StateActor)Actor.spawn(World.player.readParam(16400), this.x, this.y - (30 << 8), this.getFacing() == -1));
                                drop.vx = -768;
                                drop.vy = -2560;
                                drop.ay = 512;
                                drop.bonus = this.params[6];

                                // Every other deactivate call in this class passes false; only
                                // this death path of type 100 passes true.
                                this.deactivate(true);
                            }
                            break;
                        case 495:
                            // Respawn.
                            frameCounter++;

                            // After 200 frames in this state, the enemy returns to its origin and
                            // the init event is raised again. The next call reruns the init block
                            // and restores health from the stats table.
                            if (frameCounter >= 200) {
                                // State 9 with animation 24 holds only until the next call, where
                                // the rerun init sets the start state again from readParam(16406).
                                this.setState(9);
                                setAnim(24);
                                this.x = originX;
                                this.y = originY;
                                this.addFlag(1074266112);
                                frameCounter = 0;
                            }
                            break;
                        case 5:
                            if (sprite.hasFlag(4)) {
                                // State 5 plays animation 1 and then animation 18 before returning
                                // to patrol. Any other animation leaves the enemy in state 5.
                                if (anim == 1) {
                                    setAnim(18);
                                }
                                else if (anim == 18) {
                                    setState(10);
                                    setAnim(6);
                                }
                            }
                            break;
                        // State 10 is the patrol. An attack needs contact, |dx| within params[1]
                        // << 8 and |dy| within 20 << 8 = 5120. Otherwise the enemy turns once it
                        // is params[0] units past its origin in the direction it faces. For
                        // example, params[0] = 64 makes it turn at x - originX >= 16384 while
                        // facing 1.
                        case 10:
                            /*
                             * Check for the player proximity.
                             */
                            if (
                            this.touches(World.player)&&
                            Math.abs(this.x - World.player.x) <= (this.params[ 1 ] << 8) && Math.abs(this.y - World.player.y) <= (20 << 8)
                            ) {
                                this.setState(3);
                                this.setAnim(8);
                            }
                            else if (
                            (this.x - originX >= this.params[ 0 ] << 8 && this.getFacing() == 1 )
                            ||
                            (this.x - originX <= -(this.params[ 0 ] << 8) && this.getFacing() == -1 )
                            ) {
                                this.turnAround();
                            }
                            break;

                        case 9:
                            if (sprite.hasFlag(4)) {
                                // Reset animation
                                setState(0);
                                setAnim(4);
                            }
                            break;
                    }
                }
                break;
            case 101:
                // Unlike type 100, type 101 takes health and level straight from params[6], with
                // no stats table, and fixes attrs[5] at 1.
                if (hasFlag(1074266112)) {
                    // initialize.
                    params[ 0 ] = readParam(16399);
                    params[ 1 ] = readParam(16400);
                    params[ 2 ] = readParam(16401);
                    params[ 3 ] = readParam(16402);
                    params[ 4 ] = readParam(16403);
                    params[ 5 ] = readParam(16404);

                    reversed = readParam(16406) == 1;
					
                    for (int i = 0; i < 6; i++) {
                        // Same key formula as type 100: keys 16407 to 16412 go into params[6] to
                        // params[11]. Here params[7] is the attack damage and params[11] the death
                        // effect.
                        params[ i + 6 ] = readParam(i + 15 + 8 | 0x4000);
                    }
					
                    attrs[ 0 ] = attrs[ 1 ] = (short)params[ 6 ];

                    level = params[6];

                    attrs[ 5 ] = 1;
					
                    originX = this.x;
                    originY = this.y;

                    // It starts facing the same way as the player, in flight state 2 with
                    // animation 0.
                    this.setFacing(World.player.getFacing());

                    this.setState(2);
                    this.setAnim(0);

                    this.clearFlag(1074266112);
                }

                /**
                 * Movement/collision algorithm.
                 */
                this.stepMotion();

                this.moveWithin(bounds, this.getFacing());

                // The init block has no else around it, so movement and the hit test below also
                // run on the init frame. When moveWithin reports finished, type 101 only turns and
                // keeps its state.
                if (this.finished) {
                    this.turnAround();
                }

                // In type 101 the hit flag is cleared only on this lethal path. After a non-lethal
                // hit it stays set, and the health test repeats on each frame.
                if (hasFlag(1074790400) && attrs[ 0 ] <= 0) {
                    World.player.reward( level );

                    this.clearFlag(1074790400);
                    this.setState(4);
                    this.setAnim(2);

                    Effects.spawn(this.x, this.y, this.params[11], this.getFacing(), 0);
                }

                switch (this.state) {
                    default:
                        break;
                    case 2:
                        // State 2 integrates by hand on top of stepMotion: position takes the old
                        // velocity first, then velocity takes ax and ay.
                        this.x += this.vx;
                        this.y += this.vy;

                        this.vx += this.ax;
                        this.vy += this.ay;

                        /*
                         * Check for the player proximity.
                         */
                        if (
                        (this.touches(World.player) && ((World.player.y - this.y) >= Math.abs(this.x - World.player.x)))
                        ) {
                            // The trigger needs contact and a y gap at least as large as the
                            // horizontal gap. With |dx| = 10 << 8, the player's y must exceed this
                            // actor's y by 10 << 8 or more.
                            this.setState(3);
                            setAnim(1);
                        }
                        // Turning at params[0] units from the origin happens only in flight, after
                        // the trigger test.
                        if (
                        (this.x - originX >= this.params[ 0 ] << 8 && this.getFacing() == 1 )
                        ||
                        (this.x - originX <= -(this.params[ 0 ] << 8) && this.getFacing() == -1 )
                        ) {
                            this.turnAround();
                        }
                        break;
                    case 3:
                        if (hasHitbox() && eventCode() != 0) {
                            // Get weapon hitbox.
                            this.getBounds(2, bounds);

                            // Type 101's hitbox effect carries params[7] as its damage, not an
                            // attrs value.
                            Effects.spawn((bounds[0] << 8), (bounds[1] << 8), eventCode(), this.getFacing(), this.params[7]);
                        }
                        if (sprite.hasFlag(4)) {
                            // Values below 5 from MathUtil.random(0, 7) turn the enemy before it
                            // chooses its next move.
                            if (MathUtil.random( 0, 7 ) < 5) {
                                this.turnAround();
                            }
                            // If the player is still in the wedge, animation 1 is set again and
                            // the state stays 3; otherwise flight resumes.
                            if (
                            (this.touches(World.player) && ((World.player.y - this.y) >= Math.abs(this.x - World.player.x)))
                            ) {
                                setAnim(1);
                            }
                            else {
                                this.setState(2);
                                setAnim(0);
                            }
                        }
                        break;
                    case 4:
                        if (sprite.hasFlag(4)) {
                            this.deactivate(false);
                        }
                        break;
                }
                break;
            case 105:
                // Type 105 reads its values directly: params[0] is the death effect, attrs[0] the
                // health, attrs[5] comes from key 16401, and params[3] is the attack damage.
                if (hasFlag(1074266112)) {
                    // initialize.
                    params[ 0] = readParam(16399);
				
                    // Set current HP
                    attrs[ 0 ] = readParam(16400);

                    // Get initial HP
                    attrs[ 1 ] = attrs[ 0 ];

                    attrs[ 5 ] = readParam(16401);
					
                    params[ 3 ] = readParam(16402);
					
                    // blocked is static and shared. In this file it is set back to false only when
                    // the death animation ends in state 4, so this actor must reach that path to
                    // release it.
                    StateActor.blocked = true;

                    this.setState(0);
                    setAnim(0);

                    // Sound receives the maximum health here and the current health on every later
                    // frame through Sound.setBarValue. soundFlags[14] goes back to 0 on death.
                    Sound.soundFlags[ 14 ] = 1;
                    Sound.setBarMax( attrs[ 1 ] );

                    this.clearFlag(1074266112);
                }
                else {
                    Sound.setBarValue( attrs[ 0 ] );

                    if (hasFlag(1074790400) && attrs[ 0 ] <= 0) {
                        // Types 105 and 106 give a fixed reward of 50 rather than a level.
                        World.player.reward( 50 );
						
                        Sound.soundFlags[ 14 ] = 0;
						
                        this.setState(4);
                        setAnim(3);

                        Effects.spawn(this.x, this.y, this.params[0], this.getFacing(), 0);

                        this.clearFlag(1074790400);
                    }
					
                    // inView compares whole units, because x >> 8 drops the fraction before the
                    // difference. The enemy is in view within 48 units on either side.
                    if (Math.abs((this.x >> 8) - (World.player.x >> 8)) <= 48) {
                        inView = true;
                    }
                    else {
                        inView = false;
                    }

                    // Type 105 moves; type 106 has no stepMotion or moveWithin and stays where it
                    // was placed.
                    this.stepMotion();

                    this.moveWithin(bounds, this.getFacing());
					
                    if (this.finished) {
                        this.turnAround();
                        this.setState(0);
                        setAnim(0);
                    }

                    switch (this.state) {
                        default:
                            break;
                        case 3:
                            if (hasHitbox() && eventCode() != 0) {
                                // Get weapon hitbox.
                                this.getBounds(2, bounds);
					
                                Effects.spawn((bounds[0] << 8), (bounds[1] << 8), eventCode(), this.getFacing(), params[3]);						
                            }
                            // After an attack animation, type 105 returns to state 0 and checks
                            // the distance again on the next frame.
                            if (sprite.hasFlag(4)) {
                                this.setState(0);
                                setAnim(0);
                            }
                            break;
                        case 0:
                            if (sprite.hasFlag(4)) {
                                // setAnim(0) is called again each time the idle animation ends.
                                setAnim(0 );
                            }						
                            // 40960 is 160 << 8. Beyond 160 units the enemy only turns toward the
                            // player. Within that range it also attacks, using animation 1 or 2
                            // from MathUtil.random(1, 2).
                            if (Math.abs(this.x - World.player.x) >= 40960) {
                                this.aimAt(World.player);
                            }
                            else {
                                this.aimAt(World.player);
                                this.setState(3);
                                setAnim(MathUtil.random( 1, 2 ));
                            }
                            break;
                        case 4:
                            if (this.sprite.hasFlag(4)) {
                                this.inView = false;
                                StateActor drop = ((StateActor)Actor.spawn(World.player.readParam(16400), this.x, this.y - (30 << 8), this.getFacing() == -1));
                                drop.vx = -768;
                                drop.vy = -2560;
                                drop.ay = 512;
                                // The drop bonus is a fixed 50, and blocked is released before
                                // deactivate.
                                drop.bonus = 50;
							
                                StateActor.blocked = false;
                                this.deactivate(false);
                            }
                            break;
                    }
                }
                break;
            case 106:
                if (hasFlag(1074266112)) {
                    // initialize.
                    params[ 0] = readParam(16399);
				
                    // Set current HP
                    attrs[ 0 ] = readParam(16400);

                    // Get initial HP
                    attrs[ 1 ] = attrs[ 0 ];

                    attrs[ 5 ] = readParam(16401);
					
                    params[ 3 ] = readParam(16402);
					
                    // Type 106 raises blocked in the same way and releases it only in its state 4.
                    StateActor.blocked = true;

                    this.setState(0);
                    setAnim(0);

                    Sound.soundFlags[ 14 ] = 1;
                    Sound.setBarMax( attrs[ 1 ] );

                    this.clearFlag(1074266112);
                }
                else {
                    Sound.setBarValue( attrs[ 0 ] );

                    if (hasFlag(1074790400) && attrs[ 0 ] <= 0) {
                        World.player.reward( 50 );
						
                        Sound.soundFlags[ 14 ] = 0;
						
                        this.setState(4);
                        setAnim(3);

                        Effects.spawn(this.x, this.y, this.params[0], this.getFacing(), 0);

                        this.clearFlag(1074790400);
                    }
					
                    if (Math.abs((this.x >> 8) - (World.player.x >> 8)) <= 48) {
                        inView = true;
                    }
                    else {
                        inView = false;
                    }

                    // The player's applyGroupEffects runs on each frame while this enemy is alive,
                    // before the push below.
                    World.player.applyGroupEffects();

                    // Keep the player on the near side of this object.
                    if (this.hasFlag(32) && this.touches(World.player)) {
                        // target is reused here for this actor's own box: target[0] is its left
                        // edge and target[2] its width, in whole units.
                        this.getBounds(1, target);

                        // Example with target[0] = 100 and target[2] = 40. Facing 1 with the
                        // player at 120 moves the player to (140 + 16) << 8. Facing -1 with the
                        // player at 120 moves the player to (100 - 16) << 8.
                        if (this.getFacing() == -1 && World.player.x >> 8 > target[0])
                            World.player.x = (target[0] + 16 * this.getFacing()) << 8;
						
                        else if (this.getFacing() == 1 && World.player.x >> 8 < target[0] + target[2])
                            World.player.x = (target[0] + target[2] + 16 * this.getFacing()) << 8;
                    }

                    switch (this.state) {
                        default:
                            break;
                        case 3:
                            if (hasHitbox() && eventCode() != 0) {
                                // Get weapon hitbox.
                                this.getBounds(2, bounds);
					
                                Effects.spawn((bounds[0] << 8), (bounds[1] << 8), eventCode(), this.getFacing(), params[3]);						
                            }
                            if (sprite.hasFlag(4)) {
                                this.setState(0);
                                setAnim(0);
                            }
                            break;
                        case 0:
                            // Type 106 does not wait on distance. Each end of the idle animation
                            // starts an attack, so it cycles between states 0 and 3.
                            if (sprite.hasFlag(4)) {
                                this.setState(3);
                                setAnim(MathUtil.random( 1, 2 ));
                            }
                            break;
                        case 4:
                            if (this.sprite.hasFlag(4)) {
                                this.inView = false;
                                StateActor drop = ((StateActor)Actor.spawn(World.player.readParam(16400), this.x, this.y - (30 << 8), this.getFacing() == -1));
                                drop.vx = -768;
                                drop.vy = -2560;
                                drop.ay = 512;
                                drop.bonus = 50;
							
                                StateActor.blocked = false;
                                this.deactivate(false);
                            }
                            break;
                    }
                }
                break;
            case 504:
                // Type 504 does not move. params[0] is both the blast damage and the end effect's
                // damage, and params[1] is the end effect.
                if (hasFlag(1074266112)) {
                    // initialize.
				
                    params[ 0] = readParam(16399);
                    params[ 1] = readParam(16400);
                    // Set current HP
                    attrs[ 0 ] = readParam(16401);

                    // Get initial HP
                    attrs[ 1 ] = attrs[ 0 ];

                    attrs[ 5 ] = readParam(16402);

                    this.setState(0);
                    setAnim(0);

                    this.clearFlag(1074266112);
                }
                // The init block has no else, so a lethal hit is tested from the first frame.
                if (hasFlag(1074790400) && attrs[ 0 ] <= 0) {
                    this.setState(4);
					
                    setAnim(1);

                    // Attack only when HP is 0
                    this.getBounds(1, bounds);
                    World.player.getBounds(1, target);
				
                    if (MathUtil.intersects( bounds, target )) {
                        World.player.takeDamage( params[0] );
                    }
                    // A player in contact takes params[0] through takeDamage before blast runs
                    // with the same amount.
                    this.blast( params[ 0 ], (short)0x01F8 );
					
                    // The sound is scheduled only when Sound.cooldown is 0 or less.
                    if (Sound.cooldown <= 0) {
                        Sound.schedule(3, 500);
                    }
					
                    this.clearFlag(1074790400);
                }

                switch (this.state) {
                    default:
                        break;
                    case 0:
                        // Remain idle as long as the
                        // object isn't defeated.
                        if (this.sprite.hasFlag(4) && attrs[ 0 ] > 0) {
                            setAnim(0);
                        }
                        break;
                    case 4:
                        if (this.sprite.hasFlag(4)) {
                            // When the blast animation ends, the params[1] effect spawns at the
                            // actor with params[0] as its damage, and then the actor deactivates.
                            Effects.spawn(this.x, this.y, this.params[1], this.getFacing(), this.params[0]);
                            this.deactivate(false);
                        }
                        break;
                }
                break;
            case 505:
                if (hasFlag(1074266112)) {
                    // initialize.
				
                    params[ 0] = readParam(16399);
                    // Type 505 stores its health, but in this branch only the idle test in state 0
                    // reads it. It ends through its hitbox, not through the hit flag.
                    params[ 1] = readParam(16400);
                    // Set current HP
                    attrs[ 0 ] = readParam(16401);

                    // Get initial HP
                    attrs[ 1 ] = attrs[ 0 ];

                    attrs[ 5 ] = readParam(16402);

                    this.setState(0);
                    setAnim(0);

                    this.clearFlag(1074266112);
                }
                // Any active hit box triggers this: the effect spawns and the actor enters state 3.
                // When state 3's animation ends, it spawns the params[1] effect and finishes the
                // actor.
                if (this.hasHitbox() && eventCode() != 0) {
                    // Get weapon hitbox.
                    this.getBounds(2, bounds);
					
                    Effects.spawn((bounds[0] << 8), (bounds[1] << 8), eventCode(), this.getFacing(), params[0] );
                    this.setState(3);
					
                    setAnim(1);
                }
				
                switch (this.state) {
                    default:
                        break;
                    case 0:
                        // Remain idle as long as the
                        // object isn't defeated.
                        if (this.sprite.hasFlag(4) && attrs[ 0 ] > 0) {
                            setAnim(0);
                        }
                        break;
                    case 3:
                        if (this.sprite.hasFlag(4)) {
                            Effects.spawn(this.x, this.y, this.params[1], this.getFacing(), this.params[0]);
                            if (Sound.cooldown <= 0) {
                                Sound.schedule(3, 500);
                            }
                            this.deactivate(false);
                        }
                        break;
                }
                break;
            case 506:
                if (hasFlag(1074266112)) {
                    // initialize.
				
                    params[ 0] = readParam(16399);
                    params[ 1] = readParam(16400);
                    // Set current HP
                    attrs[ 0 ] = readParam(16401);

                    // Get initial HP
                    attrs[ 1 ] = attrs[ 0 ];

                    attrs[ 5 ] = readParam(16402);

                    this.setState(0);
                    setAnim(0);

                    this.clearFlag(1074266112);
                }
                // Type 506 ends on the same frame as its lethal hit, with no death animation
                // state.
                if (hasFlag(1074790400) && attrs[ 0 ] <= 0) {
                    this.clearFlag(1074790400);
					
                    Effects.spawn(this.x, this.y, this.params[1], this.getFacing(), this.params[0]);
                    if (Sound.cooldown <= 0) {
                        Sound.schedule(3, 500);
                    }
                    this.deactivate(false);
                    // This break leaves the outer type switch. The state switch below is skipped
                    // for this frame, but acted = false and return true still run.
                    break;
                }
				
                else if (this.hasHitbox() && eventCode() != 0) {
                    // Get weapon hitbox.
                    this.getBounds(2, bounds);
					
                    // While alive, each frame with an active hitbox spawns its effect with
                    // params[0] damage, without changing state.
                    Effects.spawn((bounds[0] << 8), (bounds[1] << 8), eventCode(), this.getFacing(), params[0]);						
                }
				
                switch (this.state) {
                    default:
                        break;
                    case 0:
                        // States 0 and 3 alternate at each animation end, playing animations 0 and
                        // 1 in turn.
                        if (sprite.hasFlag(4)) {
                            this.setState(3);
						
                            setAnim(1);
                        }
                        break;
                    case 3:
                        if (sprite.hasFlag(4)) {
                            this.setState(0);
                            setAnim(0);
                        }
                        break;
                }
                break;
            case 507:
                if (hasFlag(1074266112)) {
                    // initialize.
				
                    params[ 0] = readParam(16399);
                    params[ 1] = readParam(16400);
                    // Set current HP
                    attrs[ 0 ] = readParam(16401);

                    // Get initial HP
                    attrs[ 1 ] = attrs[ 0 ];

                    attrs[ 5 ] = readParam(16402);
					
                    // params[2] is the half-width of the patrol around the origin stored below.
                    params[ 2 ] = readParam(16403);
					
                    originX = this.x;
                    originY = this.y;
					
                    this.setState(0);
                    setAnim(0);

                    this.clearFlag(1074266112);
                }

                // Attack when HP is 0, or when idle and touching the player
                this.getBounds(1, bounds);
                World.player.getBounds(1, target);
				
                // Both boxes are read before the test, and hasFlag is evaluated first. When
                // it is false, or health is above 0, overlap while in state 0 triggers the same
                // explosion.
                if ((hasFlag(1074790400) && attrs[ 0 ] <= 0) || (MathUtil.intersects( bounds, target ) && this.state == 0)) {
                    this.setState(4);
					
                    setAnim(1);

                    // Overlap is tested again for the damage, so a lethal hit from a distance
                    // explodes without hurting the player.
                    if (MathUtil.intersects( bounds, target )) {
                        World.player.takeDamage( params[0] );
                    }
                    // Type 507 passes 0x01FB where type 504 passes 0x01F8.
                    this.blast( params[ 0 ], (short)0x01FB );
					
                    if (Sound.cooldown <= 0) {
                        Sound.schedule(3, 500);
                    }
					
                    this.clearFlag(1074790400);
                }

                /**
                 * Movement/collision algorithm.
                 */
                this.stepMotion();

                // Movement continues after the trigger. A finished result from moveWithin sets
                // state 0 and animation 0 again.
                this.moveWithin(bounds, this.getFacing());

                if (this.finished) {
                    this.turnAround();
                    this.setState(0);
                    setAnim(0);
                }

                /*
                 * Turn around at the edge of the patrol range.
                 */
                if (
                (this.x - originX >= this.params[ 2 ] << 8 && this.getFacing() == 1 )
                ||
                (this.x - originX <= -(this.params[ 2 ] << 8) && this.getFacing() == -1 )
                ) {
                    // With params[2] = 32, the bound is 32 << 8 = 8192 on either side of originX.
                    this.turnAround();
                }

                switch (this.state) {
                    default:
                        break;
                    case 0:
                        // Remain idle as long as the
                        // object isn't defeated.
                        if (this.sprite.hasFlag(4) && attrs[ 0 ] > 0) {
                            setAnim(0);
                        }
                        break;
                    case 4:
                        if (this.sprite.hasFlag(4)) {
                            Effects.spawn(this.x, this.y, this.params[1], this.getFacing(), this.params[0]);
                            this.deactivate(false);
                        }
                        break;
                }
                break;
            case 999:
                // Health is fixed at 5 and attrs[5] at 20. params[0] is the flight distance, and
                // the state 3 respawn raises this block again.
                if (hasFlag(1074266112)) {
                    // initialize.
                    originX = this.x;
                    originY = this.y;

                    params[ 0 ] = readParam(16399);
                    attrs[ 0] = attrs[ 1 ] = 5;
					
                    attrs[ 5 ] = 20;
					
                    this.setState(0);
                    setAnim(24);
                    frameCounter = 0;
					
                    this.clearFlag(1074266112);
                }

                // Like type 100, type 999 clears the hit flag after any hit, lethal or not.
                if (hasFlag(1074790400)) {
                    if (attrs[ 0 ] <= 0) {
                        this.setState(2);
                        this.setAnim(21);
                        // shotDown marks a kill, not the end of the flight range. State 2 uses it to
                        // decide whether to drop an item and play the effect.
                        shotDown = true;
                    }
                    this.clearFlag(1074790400);
                }
				
                switch (this.state) {
                    default:
                        break;
                    case 0:
                        if (this.sprite.hasFlag(4)) {
                            this.setState(1);
                            setAnim(6);
                            // vx 1280 is 5 units per frame. State 1 multiplies it by the facing on
                            // each step rather than flipping its sign.
                            this.vx = 1280;
                        }
                        break;
                    case 1:
                        this.getBounds(1, bounds);
                        World.player.getBounds(1, target);
                        if (MathUtil.intersects( bounds, target )) {
                            if (PlayerUnit.stage == 1)
                                World.player.takeDamage( 3 );
                            else
                                World.player.takeDamage( 3 );
                        }
					
                        this.x += this.vx * this.getFacing();
                        // y is assigned, not added to. The bob is an offset from originY computed
                        // from frameCounter, so the flight height does not drift.
                        this.y = originY + MathUtil.sin(bobRange, frameCounter);
                        // frameCounter stays within 0..255. At 10 per frame it wraps after 26
                        // frames (260 % 256 = 4), so the phase shifts slightly each cycle.
                        frameCounter = (frameCounter + 10) % 256;
					
                        // Example: params[0] = 100 gives a bound of 25600, reached after 20 frames
                        // at 1280 per frame.
                        if (Math.abs(this.x - originX) >= (this.params[0] << 8)) {
                            this.setState(2);
						
                            // Flags 2 and 8 are set for the closing animation and cleared again in
                            // state 2 once it ends.
                            sprite.setFlag(2);
                            sprite.setFlag(8);
						
                            setAnim(24);
                        }
                        break;
                    case 2:
                        if (this.sprite.hasFlag(4)) {
                            if (shotDown) {
                                // No item drops on stages 1 and 12, but the effect still plays.
                                // The drop's type comes from the player's readParam(16401); it
                                // moves with vx +768, the opposite sign to the other types' drops,
                                // and carries bonus 1.
                                if (PlayerUnit.stage != 12 && PlayerUnit.stage != 1) {
                                    StateActor drop = ((StateActor)Actor.spawn(World.player.readParam(16401), this.x, this.y - (30 << 8), this.getFacing() == -1));
                                    drop.vx = 768;
                                    drop.vy = -2560;
                                    drop.ay = 512;
                                    drop.bonus = 1;
                                }
							
                                // The effect id is this actor's own key 16412, spawned with facing
                                // 1 and no damage.
                                Effects.spawn(this.x, this.y, this.readParam(16412), 1, 0);
                            }
                            // shotDown is cleared whether or not it was set, ready for the next
                            // flight.
                            shotDown = false;
                            setAnim(24);
                            sprite.clearFlag(2);
                            sprite.clearFlag(8);
						
                            // Parked 50 units off the stage's top-left corner, out of view, until the
                            // respawn.
                            this.x = -50 << 8;
                            this.y = -50 << 8;
                            frameCounter = 0;
					
                            // State 3 waits out the respawn. The actor stays parked, and the hit
                            // handling above still runs.
                            this.setState(3);
                        }
                        break;
                    case 3:
                        frameCounter++;
                        // After 200 frames the actor restores its origin and raises the init
                        // event. The init block also zeroes frameCounter and resets health to 5.
                        if (frameCounter >= 200) {
                            frameCounter = 0;

                            this.x = originX;
                            this.y = originY;
                            this.addFlag(1074266112);
                            // setState(0) is repeated by the init block on the next call, which
                            // also sets animation 24.
                            this.setState(0);
                        }
                        break;
                }
                break;
        }
        // acted is cleared only on this path, after a type branch has run.
        acted = false;
        return true;
    }

    /**
     * Walks the actor list from World.firstActive through World.nextActive until -1. It calls
     * blockMove() for every other actor with flag 32, the same flag that makes type 106 push the
     * player.
     */
    public final void applyGroupEffects() {
        // i is an index into World.actors. World.nextActive links the active entries, and -1 ends
        // the list.
        int i = World.firstActive;
		
        Actor entity;
		
        while (i != -1) {
            // Check for collisions.
            if ((entity = World.actors[ i ]) == this) {
                // The actor itself is skipped, so it never blocks against itself.
                i = World.nextActive[i];
                continue;
            }
			
            if (entity.hasFlag(32)) {
                // pushX is added to vx before blockMove() runs.
                if (this.pushX != 0) {
                    // pushX is added once for each flagged actor. With two such actors and pushX
                    // of 64, vx grows by 128 in one call.
                    this.vx += this.pushX;
                }
				
                if (entity != this)
                    this.blockMove();
                else {
                    if (this.pushX != 0) {
                        this.vx -= this.pushX;
                    }
                }
            }
			
            i = World.nextActive[i];
        }
    }

    /**
     * Every actor is accepted; the argument is not read.
     */
    public final boolean tryTarget(Actor a) {
        return true;
    }
	
    /**
     * Drawing is left entirely to the base class.
     */
    public final void render(Graphics g) {
        super.render(g);
    }
}
