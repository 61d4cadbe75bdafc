/*
 * Runs one unit's battle action frame by frame, and also provides static helpers that draw UI
 * bars, buttons and frames. buildActionQueues sorts the SaveData entries into a list for other
 * units, a list for the actor itself and a few single-role slots. updateState is then polled each
 * frame. By mode and actionStep it moves the actor and an optional partner between Hud.positions
 * spots, waits for animation-end and hit-box frames, and resolves entries into stat writes, hit
 * effects and effect sprites. setState(2) hands control to the next controller in the ChainState
 * steps, and setState(3) marks this controller finished.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * state is 0 until setState is called, 1 while this controller drives its actor, 2 once it has
 * handed over but is still finishing movement, and 3 when done. The counters slotIndex,
 * slotIndexB, orderA, orderB and slotCounter only ever grow within one controller, so a fresh
 * instance is needed per action.
 */
public final class BattleController
{
    // ==================== 状态字段 ====================

    /** 控制器状态（3 表示结束） */
    private int state;
    /** 当前战斗模式 */
    public int mode;
    /** 当前动作编码 */
    public int key;
    /** 站位/攻击类型 */
    public int stance;
    /** 光标模式（特效编号） */
    public short cursorMode;
    /** 子模式标志 */
    public int subMode;
    /** 主攻击者 */
    public GameObject actor;
    /** 目标单位 */
    public GameObject target;
    /** 协作单位 */
    private GameObject partner;

    // ==================== 内部状态字段 ====================

    /** 等待处理的格子单位 */
    private GameObject pendingUnit;
    /** 内部阶段状态 */
    private int actionStep;
    /** 当前帧的打击框（4个值） */
    private int[] strikeBox;
    /** 本次行动的所有条目 */
    public SaveData[] entries;
    /** 控制器管理器 */
    private ChainState manager;
    /** 链尾单位 */
    private GameObject secondaryUnit;
    /** 首个被链接的条目索引（-1=无） */
    byte firstChained;
    /** 非攻击者条目列表 */
    private ObjectList pendingActions;
    /** 攻击者自身条目列表 */
    private ObjectList queuedActions;
    /** 附加动作（stance=4 时使用） */
    private SaveData extraAction;
    /** kind=6 的条目 */
    private SaveData swapAction;
    /** 后续道具动作 */
    private SaveData followUpAction;
    /** kind=0 code=8 的条目列表 */
    private ObjectList preActions;
    /** kind=1 code=8 的条目列表 */
    private ObjectList postActions;
    /** 协作单位移动阶段（0→1→2→3） */
    private byte phase;
    /** 内部工作标志 */
    private byte stepFlag;
    /** 护盾动画编号（0=无） */
    byte barrierLevel;
    /** 行索引（数字显示偏移） */
    public byte rowIndex;
    /** 效果序号分配器 */
    private byte slotCounter;
    /** 触发状态 */
    private byte triggerState;
    /** 特殊序列标志 */
    private byte sequence;
    /** 序列标志 3 对应的编码 */
    private int[] codesA;
    /** 序列标志 4 对应的编码 */
    private int[] codesB;
    /** 等待计时器（达到 5 时强制结算） */
    private byte idleTicks;
    /** 内部帧计数器 */
    private byte frameCounter;
    /** 是否已完成 */
    private boolean finished;
    /** 主列表序号分配器 */
    private byte slotIndex;
    /** 副列表序号分配器 */
    private byte slotIndexB;
    /** 主列表文字序号 */
    private byte orderA;
    /** 副列表文字序号 */
    private byte orderB;
    /** 普通移动步长 */
    private int stepSize;
    /** 双倍移动步长 */
    private int doubleStep;
    /** 链尾处理进度（0/1/2） */
    private byte moveDone;

    // ==================== 构造 & 初始化 ====================

    /**
     * 构造攻击控制器
     * @param mgr 管理器引用
     */
    public BattleController(ChainState mgr)
    {
        // Filled by every readBox call. Four zeros means the current animation frame is not a hit
        // frame.
        this.strikeBox = new int[4];
        // Compared against key by markSpecialCodes. These tables are fixed per instance.
        this.codesA = new int[] {0, 27, 10, 20, 5, 26, 54};
        this.codesB = new int[] {61, 17};
        // Sets the actor's per-frame run speed. For example, a 240-pixel-wide screen gives
        // stepSize 40, and the partner moves at doubleStep 80.
        this.stepSize = MainCanvas.screenWidth / 6;
        this.doubleStep = this.stepSize << 1;
        // The manager's steps array and index are advanced by setState(2) to start the next
        // controller.
        this.manager = mgr;
    }

    /**
     * 根据 key 设置特殊序列标志。
     * codesA 命中 → sequence=3
     * codesB 命中 → sequence=4
     */
    final void markSpecialCodes()
    {
        // The i = -1 / ++i form visits indexes 0 through length-1. Because of the sequence == 0
        // guard, the first matching code wins. A value of 1 or 2 already set by buildActionQueues
        // is also kept. For example, key 27 gives sequence 3.
        for (int i = -1; ++i < this.codesA.length; )
        {
            if (this.key == this.codesA[i] && this.sequence == 0)
            {
                this.sequence = 3;
            }
        }

        // codesB only takes effect when no codesA entry matched and sequence is still 0. For
        // example, key 61 with sequence 0 gives sequence 4.
        for (int j = -1; ++j < this.codesB.length; )
        {
            if (this.key == this.codesB[j] && this.sequence == 0)
            {
                this.sequence = 4;
            }
        }
    }

    /**
     * 从 entries 构建主列表和副列表。
     *   - code=8 的条目分别存入 preActions / postActions
     *   - 非攻击者条目：加入主列表（kind=6 单独存储）
     *   - 攻击者条目：按条件存入 extraAction / followUpAction，其余加入副列表
     */
    final void buildActionQueues()
    {
        // On this early return the lists keep their previous values, which is null on a fresh
        // controller. The runners check for null, but chainNearbyUnits reads their sizes directly.
        if (this.actor == null || this.target == null)
        {
            return;
        }

        // Both main lists are rebuilt on each call. preActions and postActions are created lazily
        // and never cleared, so repeated calls append to them.
        this.pendingActions = new ObjectList(0);
        this.queuedActions = new ObjectList(0);

        // A null entries array skips the loop and leaves both new lists empty.
        for (int i = -1; this.entries != null && ++i < this.entries.length; )
        {
            // The code-8 tests come before the actor test. Code-8 entries of any unit, including
            // the actor, go only to these two lists. They are never run by the queue runners and
            // are read by uid in applyStatusEffect code 12.
            if (this.entries[i].kind == 0 && this.entries[i].code == 8)
            {
                if (this.preActions == null)
                {
                    this.preActions = new ObjectList(0);
                }
                this.preActions.add(this.entries[i]);
            }
            else if (this.entries[i].kind == 1 && this.entries[i].code == 8)
            {
                if (this.postActions == null)
                {
                    this.postActions = new ObjectList(0);
                }
                this.postActions.add(this.entries[i]);
            }
            // 非攻击者的条目
            else if (this.entries[i].actor.uid != this.actor.uid)
            {
                // stance=1：后续单位按序号延迟
                if (this.pendingActions.size > 0 && this.stance == 1)
                {
                    // The size test leaves the first queued non-actor unit unpaused. For example,
                    // if non-actor entries sit at indexes 1 and 3, index 1 goes in unpaused and
                    // index 3 gets pauseTicks 9. Kind-6 entries are not added to the list, so they
                    // do not count toward that size.
                    this.entries[i].actor.paused = true;
                    this.entries[i].actor.pauseTicks = i * 3;
                }

                // Only the last kind 6 entry is kept. Its unit becomes the partner, which makes
                // hasPartner true and enables the partner phase movement.
                if (this.entries[i].kind == 6)
                {
                    this.swapAction = this.entries[i];
                    this.partner = this.entries[i].actor;
                }
                else
                {
                    this.pendingActions.add(this.entries[i]);
                }

                // Only the first kind-0 code-1 entry from another unit sets triggerState 1.
                // setActionStep(0) in mode 0 later turns that into a shield and moves triggerState
                // to 2. A code-3 entry sets sequence 2 only while triggerState is still 0, so a
                // later code-1 entry overrides it with 1.
                if (this.entries[i].kind == 0 && this.entries[i].code == 1 && this.triggerState == 0)
                {
                    this.triggerState = 1;
                    this.sequence = 1;
                }
                else if (this.entries[i].code == 3 && this.triggerState == 0)
                {
                    this.sequence = 2;
                }
            }
            // 攻击者自身的条目
            else
            {
                // The last matching entry wins. It is consumed in setActionStep(0) for mode 1,
                // where its param2 is written to stat byte 2 of its own unit, which is the actor.
                if (this.stance == 4 && this.entries[i].kind == 0 && this.entries[i].code == 6)
                {
                    this.extraAction = this.entries[i];
                }
                else if (this.mode == 1 && this.entries[i].kind == 1 && this.entries[i].param1 < 0)
                {
                    // Only in mode 1. This item entry is resolved at step 0 by setActionStep,
                    // before any hit frame, rather than with the queued entries.
                    this.followUpAction = this.entries[i];
                }
                else
                {
                    // Any other actor entry ends up here, including the actor's own kind-6
                    // entries, because the partner handling above applies only to other units.
                    this.queuedActions.add(this.entries[i]);
                }
            }
        }
    }

    // ==================== 主更新（每帧调用）====================

    /**
     * 更新战斗状态。
     * 仅在 state==1 或 state==2 时按 mode 执行对应逻辑。
     *
     * @return 当前 state
     */
    public final int updateState()
    {
        // In states 0 and 3 no mode logic runs, though the idle timer below still counts until
        // finished is set.
        if (this.state == 1 || this.state == 2)
        {
            switch (this.mode)
            {
                case 0:
                    handleActionStep();
                    break;

                case 1:
                    // subMode is consulted only in mode 1. Mode 0 always uses the standard run-up
                    // flow in handleActionStep.
                    switch (this.subMode)
                    {
                        case 0:
                            handleActionStep();
                            break;

                        case 1:
                            // Submode 1 bypasses handleActionStep and reacts only to actionStep 0
                            // and 4. When handleSpecialAttack sets actionStep 3, this method has
                            // no branch for it, so such a controller can then end here only
                            // through the idle timeout below.
                            if (this.actionStep == 0)
                            {
                                // Without a partner, phase stays 0 because advancePhase returns
                                // early, so 0 >= 0 calls handleSpecialAttack on every frame. With
                                // a partner, it runs while phase is 0, 1 or 2 and stops once the
                                // partner is home at phase 3.
                                int totalPhases = this.hasPartner() ? 2 : 0;

                                advancePhase(0);
                                if (totalPhases >= this.phase)
                                {
                                    this.handleSpecialAttack();
                                }
                            }
                            else if (this.actionStep == 4)
                            {
                                // advancePhase(2) returns true at once when there is no partner,
                                // so in that case this step ends on its first frame.
                                if (advancePhase(2))
                                {
                                    setState(3);
                                }
                            }
                            break;
                    }
                    break;

                case 2:
                    // Mode 2 ends immediately without resolving any entry.
                    setState(3);
                    break;

                case 3:
                    // Sprite flag 8 is treated throughout this class as the animation having
                    // finished. Modes 3, 4 and 8 resolve every queued entry once, at that moment,
                    // then end.
                    if ((this.actor.sprite.flags & 8) != 0)
                    {
                        runQueuedActions();
                        setState(3);
                    }
                    break;

                case 4:
                    if ((this.actor.sprite.flags & 8) != 0)
                    {
                        runQueuedActions();
                        setState(3);
                    }
                    break;

                case 5:
                    // Mode 5 waits for the animation like modes 3, 4 and 8, but ends without
                    // resolving entries.
                    if ((this.actor.sprite.flags & 8) != 0)
                    {
                        setState(3);
                    }
                    break;

                case 7:
                    // Mode 7 runs in two stages tracked by stepFlag. Stage 0 waits for the actor's
                    // animation to end. Stage 1 waits for the target.
                    if (this.stepFlag == 0 && (this.actor.sprite.flags & 8) != 0)
                    {
                        // A trail object is built whenever stage 0 completes. It is mounted on the
                        // target only when pendingUnit was set by status code 17.
                        GameObject trail = new GameObject();
                        trail.flags |= 0x800;
                        trail.setType(4);
                        trail.applyAnimation(33, 0, 16);
                        if (this.pendingUnit != null)
                        {
                            this.target.setMount(trail);
                        }
                        this.stepFlag = 1;
                    }
                    // With pendingUnit set, this fires on the same frame the trail was mounted.
                    // Otherwise it waits until the target has no mount. Resetting stepFlag and
                    // pendingUnit afterwards lets a reused controller start from stage 0.
                    if (this.stepFlag == 1 && (this.target.mount == null || this.pendingUnit != null))
                    {
                        runQueuedActions();
                        setState(3);
                        this.stepFlag = 0;
                        this.pendingUnit = null;
                    }
                    break;

                case 8:
                    if ((this.actor.sprite.flags & 8) != 0)
                    {
                        runQueuedActions();
                        setState(3);
                    }
                    break;

                default:
                    break;
            }
        }

        // 未完成时计时，超时后强制结算
        if (!this.finished)
        {
            // The timer runs in every state until setState(3) sets finished. frameCounter is a
            // byte, so it counts in tens while positive. Starting from zero, idleTicks reaches 5
            // on the fiftieth call. handleSpecialAttack preloads idleTicks with 4, so the timeout
            // then fires at the next multiple of ten.
            this.frameCounter++;
            if (this.frameCounter % 10 == 0)
            {
                this.idleTicks++;
            }
            if (this.idleTicks >= 5)
            {
                // Once the limit is hit, the queued entries are resolved on every call until both
                // the actor's return and the partner's return report done. Only then is state 3
                // set.
                runQueuedActions();
                if (moveUnit(this.actor) && advancePhase(2))
                {
                    setState(3);
                }
            }
        }

        return this.state;
    }

    // ==================== 队列动作执行 ====================

    /**
     * 遍历主列表和副列表，按 kind 分发到对应 apply 方法。
     */
    private void runQueuedActions()
    {
        // Other units' entries use layout command 2, staggered by list index. The actor's own
        // entries use command 1. orderA and orderB are not reset here, so repeated runs keep
        // stacking text further up.
        for (int i = -1; this.pendingActions != null && ++i < this.pendingActions.size; )
        {
            SaveData action = (SaveData) this.pendingActions.get(i);
            switch (action.kind)
            {
                case 0:
                    this.applyEffect(action, i, 2);
                    break;
                case 1:
                    this.applyItemEffect(action);
                    break;
                case 2:
                    this.applyStatusEffect(action);
                    break;
                case 3:
                    applyAreaEffect(action);
                    break;
                case 4:
                    showFloatingText(action, this.orderA++);
                    break;
                case 5:
                    applyBuffEffect(action);
                    break;
            }
        }
        for (int j = -1; this.queuedActions != null && ++j < this.queuedActions.size; )
        {
            SaveData action = (SaveData) this.queuedActions.get(j);
            switch (action.kind)
            {
                case 0:
                    this.applyEffect(action, j, 1);
                    break;
                case 1:
                    this.applyItemEffect(action);
                    break;
                case 2:
                    this.applyStatusEffect(action);
                    break;
                case 3:
                    applyAreaEffect(action);
                    break;
                case 4:
                    showFloatingText(action, this.orderB++);
                    break;
                case 5:
                    applyBuffEffect(action);
                    break;
            }
        }
    }

    // ==================== 阶段逻辑处理 ====================

    /**
     * 主阶段逻辑，根据 actionStep 分发。
     * step 0: 等待动画结束后选择下一步
     * step 1: 移动到目标前方
     * step 2: 等待命中帧并结算效果
     * step 3: 返回原位
     * step 4: 等待全部归位后结束
     */
    private void handleActionStep()
    {
        switch (this.actionStep)
        {
            case 0:
            {
                // The partner, if any, walks toward the target on every step-0 frame, whether or
                // not the actor's animation has ended.
                advancePhase(0);
                // The comparison with phase makes a partnered action wait until the partner has
                // reached its spot (phase 1). Without a partner, phase is 0 and the test needs
                // only the animation end.
                if ((this.actor.sprite.flags & 8) != 0 && (this.hasPartner() ? 1 : 0) == this.phase)
                {
                    // A non-zero barrierLevel always skips the run-up and attacks in place.
                    if (this.barrierLevel == 0)
                    {
                        // The actor runs up only when both units stand exactly on their home
                        // spots. If either has been displaced, the hit plays where they stand.
                        if (isAtHome(this.target) && isAtHome(this.actor))
                        {
                            setActionStep(1);
                        }
                        else
                        {
                            setActionStep(2);
                        }
                    }
                    else
                    {
                        setActionStep(2);
                    }
                }
                break;
            }
            case 1:
            {
                // Units with bonus 2 stop 75 pixels short in x. For example, a spot at x 100 with
                // offsetX 0 gives destX 25 for such an actor and 100 otherwise.
                int alignOffset = (this.actor.bonus == 2) ? 75 : 0;
                // The last index selects the spot kind. This class uses 0 for a unit's home, 1 for
                // the attack spot in front of the target and 2 for the partner's spot.
                int[] dest = Hud.positions[this.target.slot][this.target.side][1];
                int destX = dest[0] + Hud.offsetX - alignOffset;
                int destY = dest[1] + Hud.offsetY;

                // The run-up uses stepSize and snaps within 2 pixels (abs < 3). The retreat in
                // step 3 uses a tighter test.
                this.actor.stepToward(destX, destY, this.stepSize);
                // The actor snaps once within 2 px. The snap is needed because isAtHome compares
                // coordinates exactly.
                boolean atTarget = Math.abs(this.actor.x - destX) < 3
                        && Math.abs(this.actor.y - destY) < 3;
                if (atTarget)
                {
                    this.actor.moveTo(destX, destY);
                    this.setActionStep(2);
                }
                break;
            }
            case 2:
                switch (mode)
                {
                    case 0:
                    {
                        // Any non-zero value in the strike box marks the hit frame. On that
                        // frame, every entry is resolved with command 0, which positions numbers
                        // by rowIndex.
                        this.actor.sprite.readBox(1, this.strikeBox);
                        if (this.strikeBox[0] != 0 || this.strikeBox[1] != 0
                                || this.strikeBox[2] != 0 || this.strikeBox[3] != 0)
                        {
                            // The resolve loops run on every frame whose box is non-zero, not only
                            // on the first one.
                            for (int i = -1; this.pendingActions != null
                                    && ++i < this.pendingActions.size; )
                            {
                                SaveData action = (SaveData) this.pendingActions.get(i);
                                switch (action.kind)
                                {
                                    case 0: applyEffect(action, i, 0); break;
                                    case 1: applyItemEffect(action); break;
                                    case 2: applyStatusEffect(action); break;
                                    case 3: applyAreaEffect(action); break;
                                    case 4: showFloatingText(action, this.orderA++); break;
                                    case 5: applyBuffEffect(action); break;
                                }
                            }
                            for (int j = -1; this.queuedActions != null && ++j < this.queuedActions.size; )
                            {
                                SaveData action = (SaveData) this.queuedActions.get(j);
                                switch (action.kind)
                                {
                                    case 0: applyEffect(action, j, 0); break;
                                    case 1: applyItemEffect(action); break;
                                    case 2: applyStatusEffect(action); break;
                                    case 3: applyAreaEffect(action); break;
                                    case 4: showFloatingText(action, this.orderB++); break;
                                    case 5: applyBuffEffect(action); break;
                                }
                            }
                        }
                        // When the attack animation ends, the actor goes to step 4 if still home
                        // (as in an in-place attack) and otherwise to step 3 to retreat.
                        // setState(2) starts the next controller while this one is still
                        // finishing.
                        if ((this.actor.sprite.flags & 8) != 0)
                        {
                            if (isAtHome(this.actor))
                            {
                                this.setActionStep(4);
                            }
                            else
                            {
                                this.setActionStep(3);
                            }
                            this.setState(2);
                        }

                        // This runs after the hit check on every step-2 frame. With a partner at
                        // phase 1, the first such frame moves it to phase 2 so it starts walking
                        // home.
                        advancePhase(1);
                        break;
                    }
                    case 1:
                        // Mode 1 with subMode 0 reaches here after the run-up. All chaining and
                        // resolving happens in handleSpecialAttack.
                        handleSpecialAttack();
                        break;
                }
                break;
            case 3:
                // The sequenceIndex test keeps walk animation 7 from restarting on every retreat
                // frame.
                if (this.actor.sprite.sequenceIndex != 7)
                {
                    this.actor.applyAnimation(7, 0, 0);
                    // The actor is flipped only when sprite flag 2 is clear, so it turns to face
                    // back toward home.
                    this.actor.setFlipped((this.actor.sprite.flags & 2) == 0);
                }

                // The partner walks home in parallel with the actor, using the same phase-2 logic.
                advancePhase(2);
                int[] retreatPos = Hud.positions[this.actor.slot][this.actor.side][0];
                int retreatX = retreatPos[0] + Hud.offsetX;
                int retreatY = retreatPos[1] + Hud.offsetY;
                this.actor.stepToward(retreatX, retreatY, this.stepSize);
                // The retreat snaps only within 1 pixel (abs < 2), tighter than the run-up's 2
                // pixels.
                boolean atRetreat = Math.abs(this.actor.x - retreatX) < 2
                        && Math.abs(this.actor.y - retreatY) < 2;
                if (atRetreat)
                {
                    this.actor.moveTo(retreatX, retreatY);
                    // On arrival, units with side below 2 are flipped and the others are not,
                    // which restores each unit's resting facing.
                    this.actor.setFlipped(this.actor.side < 2);
                    // Without a partner this always matches phase 0. With one, the actor stays in
                    // step 3 on its home spot until the partner reaches phase 3.
                    if ((this.hasPartner() ? 3 : 0) == this.phase)
                    {
                        this.setActionStep(4);
                    }
                }
                break;
            case 4:
                // isAtHome goes first, so the partner only advances once the actor is home.
                if (this.isAtHome(this.actor) && advancePhase(2))
                {
                    this.setState(3);
                }
                break;
        }
    }

    /**
     * 将 pending==1 的单位移回自身站位。
     * @param obj 战斗单位
     * @return true 表示移动完成或无需移动
     */
    private static boolean moveUnit(final GameObject obj)
    {
        // Only units whose pending is 1 are moved. Null or any other pending value counts as done,
        // so callers can chain this with && safely.
        if (obj == null || obj.pending != 1)
        {
            return true;
        }
        // The walk animation restarts on each call, unlike the sequenceIndex-guarded retreat in
        // handleActionStep.
        obj.applyAnimation(7, 0, 0);
        obj.setFlipped((obj.sprite.flags & 2) == 0);
        int[] dest = Hud.positions[obj.slot][obj.side][0];
        int destX = dest[0] + Hud.offsetX;
        int destY = dest[1] + Hud.offsetY;
        // The step size is the whole screen width, the largest step used in this class.
        obj.stepToward(destX, destY, MainCanvas.screenWidth);
        boolean atTarget = Math.abs(obj.x - destX) < 2 && Math.abs(obj.y - destY) < 2;
        if (atTarget)
        {
            obj.moveTo(destX, destY);
            obj.setFlipped(obj.side < 2);
            // Flag 0x40, set by status code 1, makes the unit clear its orders instead of playing
            // idle animation 5. The same rule appears in setActionStep step 4.
            if ((obj.flags & 0x40) == 0)
                obj.applyAnimation(5, 0, 0);
            else
                obj.clearOrders();
            // pending is left unchanged, so later calls still treat the unit as movable and return
            // true once it is home.
            return true;
        }
        return false;
    }

    /**
     * 推进协作单位的移动阶段。
     * phase 0: 移动到目标旁
     * phase 1: 过渡到 phase 2
     * phase 2: 返回自身站位，到达后进入 phase 3
     *
     * @param step 调用方期望的阶段
     * @return 无协作单位或阶段不符时为 true；本次到达 phase 3 时为 true
     */
    private boolean advancePhase(int step)
    {
        // A mismatched step returns true without moving anything. For example, with phase 1 a call
        // with step 2 returns true at once. After phase 3, every call returns true.
        if (!this.hasPartner() || step != this.phase)
        {
            return true;
        }

        switch (this.phase)
        {
            case 0:
                {
                    // The partner heads for spot index 2 of the target at doubleStep and snaps
                    // within 2 pixels.
                    int[] dest = Hud.positions[this.target.slot][this.target.side][2];
                    int destX = dest[0] + Hud.offsetX;
                    int destY = dest[1] + Hud.offsetY;
                    this.partner.stepToward(destX, destY, this.doubleStep);
                    if (Math.abs(this.partner.x - destX) < 3
                            && Math.abs(this.partner.y - destY) < 3)
                    {
                        this.partner.moveTo(destX, destY);
                        this.phase = 1;
                    }
                }
                break;
            case 1:
                // Phase 1 lasts exactly one call with step 1, which callers make from the hit
                // handling.
                this.phase = 2;
                break;
            case 2:
                {
                    // Phase 2 walks the partner back to its own home spot, index 0 of its slot and
                    // side.
                    int[] dest2 = Hud.positions[this.partner.slot][this.partner.side][0];
                    int baseX = dest2[0] + Hud.offsetX;
                    int baseY = dest2[1] + Hud.offsetY;
                    this.partner.stepToward(baseX, baseY, this.doubleStep);
                    if (Math.abs(this.partner.x - baseX) < 3
                            && Math.abs(this.partner.y - baseY) < 3)
                    {
                        this.partner.moveTo(baseX, baseY);
                        this.partner.setFlipped(this.partner.side < 2);
                        this.phase = 3;
                        // This is the only path that returns true while the partner is still on
                        // the move. Afterwards, phase 3 returns true through the mismatch test
                        // above.
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    // ==================== 特殊攻击 ====================

    /**
     * 特殊攻击处理：在命中帧链接图标单位并结算效果，链尾动画结束后收尾。
     */
    private void handleSpecialAttack()
    {
        // Outside canvas state 13, the action is handed over at once. Setting idleTicks to 4 makes
        // the idle timeout in updateState fire within ten frames and finish this controller.
        if (MainCanvas.peekState() != 13)
        {
            this.setState(2);
            this.idleTicks = 4;
            return;
        }

        // This starts the partner's return (phase 1 to 2) as soon as the special attack is being
        // driven.
        this.advancePhase(1);

        if (this.stance == 4)
        {
            // In stance 4, a weapon object is built on each call. It becomes the actor's escort
            // only on the frame whose frameIndex is 0 and dataIndex is 8.
            GameObject weapon = new GameObject();
            weapon.flags |= 0x8000;
            weapon.setType(4);
            weapon.applyAnimation(16, 0, 16);
            if (this.actor.sprite.frameIndex == 0 && this.actor.sprite.dataIndex == 8)
            {
                this.actor.escort = weapon;
            }
        }

        // Reads the actor's box into strikeBox. In subMode 1 this is overwritten later in the same
        // call by the chain tail's box.
        this.readStrikeBox(this.actor);
        if (this.strikeBox[0] != 0 || this.strikeBox[1] != 0
                || this.strikeBox[2] != 0 || this.strikeBox[3] != 0)
        {
            // In subMode 0, every hit frame runs chainNearbyUnits, so each pass appends further
            // icons to the qualifying units' chains.
            if (this.subMode == 0)
            {
                // firstChained must hold -1 before the first chain pass, because chainNearbyUnits
                // only writes it while it is -1. If it is still -1 afterward, no entry qualified
                // and the attack wraps up without resolving anything.
                this.chainNearbyUnits(this.key, this.stance);
                if (this.firstChained == -1)
                {
                    if (this.isAtHome(this.actor) && this.advancePhase(2))
                    {
                        this.setActionStep(4);
                    }
                    else
                    {
                        this.setActionStep(3);
                    }
                    this.setState(2);
                    return;
                }
                // The first chained entry's unit now has at least one attached icon, so
                // findChainTail returns that chain's last object.
                this.secondaryUnit = findChainTail(this.entries[this.firstChained].actor);
            }

            if (this.subMode == 0)
            {
                // subMode 0 resolves against the actor's own sprite loops. subMode 1 uses the
                // chain tail below.
                this.processActions(this.actor);
            }
        }

        // 攻击者动画结束（仅首次）
        if ((this.actor.sprite.flags & 8) != 0 && this.moveDone == 0)
        {
            // subMode 1 shows the cursorMode effect only when the actor's animation ends. subMode
            // 0 showed it at step 0.
            if (this.subMode == 1)
            {
                Hud.showEffect(this.actor.x, this.actor.y, this.cursorMode, 4);
            }

            // This is the one-time chaining pass for subMode 1. In subMode 0 it adds icons on top
            // of those made on hit frames.
            this.chainNearbyUnits(this.key, this.stance);
            if (this.firstChained == -1)
            {
                if (this.isAtHome(this.actor) && this.advancePhase(2))
                {
                    this.setActionStep(4);
                }
                else
                {
                    this.setActionStep(3);
                }
                this.setState(2);
                return;
            }

            this.secondaryUnit = findChainTail(this.entries[this.firstChained].actor);
            // moveDone 1 keeps this block from running again and enables tail-driven resolving
            // below.
            this.moveDone = 1;
        }

        if (this.subMode == 1 && this.secondaryUnit != null && this.moveDone == 1)
        {
            // In subMode 1, hits come from the icon at the chain tail. Its box frames and its
            // loopCount against maxLoops drive processActions.
            this.readStrikeBox(this.secondaryUnit);
            this.processActions(this.secondaryUnit);
        }

        // 链尾动画播放完毕
        if (this.secondaryUnit != null && (this.secondaryUnit.sprite.flags & 8) != 0
                && this.secondaryUnit.sprite.isLoopDone())
        {
            // This block is not gated by moveDone, so it applies on every frame where the tail is
            // finished and its loops are done.
            this.moveDone = 2;

            if (this.sequence == 4)
            {
                Hud.setMode(1);
            }
            // advancePhase(2) is evaluated first, so the partner keeps walking home even when the
            // actor is away. The earlier wrap-ups test isAtHome first.
            if (this.advancePhase(2) && this.isAtHome(this.actor))
            {
                this.setActionStep(4);
            }
            else
            {
                this.setActionStep(3);
            }
            this.setState(2);
        }
    }

    // ==================== 状态与阶段机 ====================

    /**
     * 设置控制器状态。
     * state=3 时标记完成并让目标归位；state=2 时启动管理器中的下一个控制器。
     * @param newState 目标状态
     */
    public final void setState(int newState)
    {
        // state is stored before the side effects. Setting finished stops the idle timer in
        // updateState.
        this.state = newState;
        if (this.state == 3)
        {
            this.finished = true;
            // The target is moved only if its pending is 1, and by just one step per call here.
            if (!this.isAtHome(this.target))
            {
                moveUnit(this.target);
            }
        }
        switch (this.state)
        {
            case 1:
                // Without an actor, starting this controller ends it immediately through a
                // recursive setState(3).
                if (this.actor != null)
                {
                    this.setActionStep(0);
                    break;
                }
                this.setState(3);
                break;
            case 2:
                // The index is clamped to the last step. For example, with three steps and index
                // 2, it goes to 3, is pulled back to 2, and nothing new is started.
                this.manager.index++;
                if (this.manager.index >= this.manager.steps.length)
                {
                    this.manager.index--;
                }
                else
                {
                    // The next controller's setState(1) runs its setActionStep(0) at once, so its
                    // opening animation starts on this same frame.
                    this.manager.steps[this.manager.index].setState(1);
                }
                // Each handover also nudges the partner one step home if it is in phase 2.
                this.advancePhase(2);
                break;
        }
    }

    /**
     * 根据新阶段编号设置攻击者动画。
     *
     * @param newStep 目标阶段
     */
    private void setActionStep(int newStep)
    {
        // actionStep is assigned before the typeId 61 checks, so the step changes even when its
        // animation is skipped.
        this.actionStep = newStep;
        switch (this.actionStep)
        {
            case 0:
                // Units with typeId 61 keep their current animation for steps 0 to 3. Step 4 has
                // no such guard.
                if (this.actor.typeId == 61)
                {
                    return;
                }

                switch (this.mode)
                {
                    case 0:
                        this.actor.applyAnimation(6, 0, 16);
                        // The shield is added once per action because triggerState moves from 1 to
                        // 2.
                        if (this.triggerState == 1)
                        {
                            GameObject shield = new GameObject();
                            shield.flags |= 0x4000;
                            shield.setType(4);
                            shield.applyAnimation(41, 1, 16);
                            this.actor.setGuard(shield);
                            this.triggerState = 2;
                        }
                        break;
                    case 1:
                        // Submode 0 opens with animation 6 and the cursor effect. Submode 1 opens
                        // with animation 9 and shows the effect later, when the actor's animation
                        // ends.
                        if (this.subMode == 0)
                        {
                            this.actor.applyAnimation(6, 0, 16);
                            Hud.showEffect(this.actor.x, this.actor.y, this.cursorMode, 4);
                        }
                        else if (this.subMode == 1)
                        {
                            this.actor.applyAnimation(9, 0, 16);
                        }
                        if (this.stance == 4 && this.extraAction != null)
                        {
                            // The side test passes 1 for sides above 1 and 0 otherwise, the same
                            // pattern used for every hit effect in this class.
                            this.actor.addHitEffect(this.extraAction.param1,
                                    0, (this.actor.side > 1) ? 1 : 0, 1, 1);
                            // extraAction comes from the actor's own entries, so this writes
                            // param2 into the actor's stat byte 2 before any hit.
                            PacketBuffer.setByteAt(this.extraAction.actor.stats, 2,
                                    this.extraAction.param2);
                        }
                        if (this.followUpAction != null)
                        {
                            // The follow-up item is resolved here, at the start of the action,
                            // rather than on a hit frame.
                            this.applyItemEffect(this.followUpAction);
                        }
                        break;

                    case 3:
                        this.actor.applyAnimation(6, 0, 0);
                        // Draws the fixed label 10 pixels left of the actor.
                        Hud.showText(this.actor.x - 10, this.actor.y, "\u9632\u5fa1", 0);
                        break;

                    case 4:
                        this.actor.applyAnimation(14, 0, 0);
                        break;

                    case 7:
                        this.actor.applyAnimation(9, 0, 0);
                        break;

                    case 8:
                        this.actor.applyAnimation(5, 0, 0);
                        break;
                }
                break;

            case 1:
                if (this.actor.typeId == 61)
                {
                    return;
                }
                this.actor.applyAnimation(7, 0, 0);
                break;

            case 2:
                if (this.actor.typeId == 61)
                {
                    return;
                }

                switch (this.mode)
                {
                    case 0:
                        this.actor.applyAnimation(8, 0, 16);
                        break;

                    case 1:
                        // Animation 8 is used when variant is 3 or 0 or bonus is 2. Animation 9 is
                        // used otherwise.
                        if (this.actor.variant != 3 && this.actor.variant != 0 && this.actor.bonus != 2)
                        {
                            this.actor.applyAnimation(9, 0, 16);
                        }
                        else
                        {
                            this.actor.applyAnimation(8, 0, 16);
                        }
                        break;
                }

                // A sequence value of 2, set from a code-3 entry, switches the Hud mode as the
                // attack animation starts.
                if (this.sequence == 2)
                {
                    Hud.setMode(0);
                }
                break;

            case 3:
                if (this.actor.typeId == 61)
                {
                    return;
                }
                this.actor.applyAnimation(5, 0, 0);
                break;

            case 4:
                // Step 4 runs even for typeId 61 units, returning them to idle or clearing their
                // orders.
                if ((this.actor.flags & 0x40) == 0)
                    this.actor.applyAnimation(5, 0, 0);
                else
                    this.actor.clearOrders();

                // The actor is moved only if its pending is 1. Otherwise it stays where it is.
                if (!this.isAtHome(this.actor))
                    moveUnit(this.actor);
                if (this.hasPartner())
                {
                    // The partner gets the same treatment as the actor, except that without flag
                    // 0x40 its animation is left as it is.
                    if ((this.partner.flags & 0x40) != 0)
                        this.partner.clearOrders();
                    if (!this.isAtHome(this.partner))
                        moveUnit(this.partner);
                }
                break;
        }
    }

    // ==================== 辅助方法 ====================

    /**
     * 检查单位是否位于自身站位上。
     * @param obj 战斗单位
     * @return true 表示已在站位
     */
    private static boolean isAtHome(GameObject obj)
    {
        // Index 0 of a slot and side is the home spot. The test needs exact equality, which is why
        // every movement snaps with moveTo.
        int[] pos = Hud.positions[obj.slot][obj.side][0];
        int homeX = pos[0] + Hud.offsetX;
        int homeY = pos[1] + Hud.offsetY;
        return obj.x == homeX && obj.y == homeY;
    }

    /**
     * 读取单位精灵的打击框到 strikeBox。
     * @param obj 战斗单位
     */
    private void readStrikeBox(final GameObject obj)
    {
        // Box index 1 is the hit box used by every hit-frame test in this class.
        obj.sprite.readBox(1, this.strikeBox);
    }

    /**
     * strikeBox 有值时结算主列表和副列表中的动作。
     * @param obj 当前帧所属单位
     */
    private void processActions(final GameObject obj)
    {
        // The box is filled by readStrikeBox. All four values at 0 means this is not a hit
        // frame.
        if (this.strikeBox[0] == 0 && this.strikeBox[1] == 0
                && this.strikeBox[2] == 0 && this.strikeBox[3] == 0)
        {
            return;
        }

        // sequence 3, set from codesA, switches the Hud mode on every hit frame that resolves
        // entries.
        if (this.sequence == 3)
        {
            Hud.setMode(1);
        }

        for (int i = -1; this.pendingActions != null && ++i < this.pendingActions.size; )
        {
            SaveData action = (SaveData) this.pendingActions.get(i);
            // When maxLoops is 0, the limit is -1, so every loop counts as last.
            boolean isLast = obj.sprite.loopCount >= obj.sprite.maxLoops - 1;
            // In stance 3, each non-final loop resolves only the list's first entry, then returns
            // before the actor's own list. For example, with maxLoops 3 (three damage entries),
            // loops 0 and 1 each resolve and remove index 0, and loop 2 resolves the rest.
            if (!isLast && i > 0 && this.stance == 3)
            {
                return;
            }

            switch (action.kind)
            {
                case 0:
                    // The display step adds both counters. For example, in stance 3 the first hit
                    // uses step 0, then slotCounter becomes 1, and the next hit uses 1 + 1 = 2.
                    // Outside stance 3, slotCounter stays 0.
                    applyEffect(action, this.slotIndex++ + (int) this.slotCounter, 1);
                    if (this.stance == 3)
                    {
                        // Removing the resolved entry in stance 3 makes the next loop's index 0
                        // the following unresolved entry.
                        this.pendingActions.remove(i);
                        ++this.slotCounter;
                    }
                    break;
                case 1:
                    applyItemEffect(action);
                    break;
                case 2:
                    applyStatusEffect(action);
                    break;
                case 3:
                    applyAreaEffect(action);
                    break;
                case 4:
                    showFloatingText(action, this.orderA++);
                    if (this.stance == 3)
                    {
                        this.pendingActions.remove(i);
                    }
                    break;
                case 5:
                    applyBuffEffect(action);
                    break;
            }
        }
        for (int j = -1; this.queuedActions != null && ++j < this.queuedActions.size; )
        {
            SaveData action = (SaveData) this.queuedActions.get(j);
            switch (action.kind)
            {
                case 0:
                    // The actor's own list has its own counter and no slotCounter term. For
                    // example, three damage entries get steps 0, 1 and 2.
                    applyEffect(action, this.slotIndexB++, 1);
                    if (this.stance == 3)
                    {
                        this.queuedActions.remove(j);
                    }
                    break;
                case 1:
                    applyItemEffect(action);
                    break;
                case 2:
                    applyStatusEffect(action);
                    break;
                case 3:
                    applyAreaEffect(action);
                    break;
                case 4:
                    showFloatingText(action, this.orderB++);
                    break;
                case 5:
                    applyBuffEffect(action);
                    break;
            }
        }
    }

    // ==================== 效果应用方法 ====================

    /**
     * 应用道具效果（kind=1）：显示数值并写入属性 3。
     * stance==3 且链尾精灵已进入循环时跳过。
     *
     * @param act 动作数据
     */
    private void applyItemEffect(SaveData act)
    {
        // Like the other apply methods, this ignores entries of the wrong kind, so callers may
        // dispatch loosely.
        if (act.kind != 1)
        {
            return;
        }
        // In stance 3, items apply only during the chain tail's first loop. Later hit frames skip
        // them.
        if (this.stance == 3 && this.secondaryUnit != null && this.secondaryUnit.sprite.loopCount > 0)
        {
            return;
        }
        int hpBonus = act.param1;
        int finalHp = act.param2;
        GameObject obj = act.actor;

        // With key 31, a non-negative change is written silently with no hit effect.
        if (this.key == 31 && hpBonus >= 0)
        {
            PacketBuffer.setByteAt(obj.stats, 3, finalHp);
        }
        else
        {
            // Gains use tone 2 and losses tone 3. The stat byte 3 write then sets the final value,
            // whatever the displayed change was.
            obj.addHitEffect(hpBonus, 0, (obj.side > 1) ? 1 : 0, (hpBonus >= 0) ? 2 : 3, 1);
            PacketBuffer.setByteAt(obj.stats, 3, finalHp);
        }
        // mpDelay is reset after every item entry that gets past the guards, with or without a hit
        // effect.
        obj.mpDelay = 0;
    }

    /**
     * 应用标准效果（kind=0）。
     *
     * @param act     动作数据
     * @param step    显示序号
     * @param command 显示方式（0/1/2）
     */
    private void applyEffect(SaveData act, int step, int command)
    {
        // Only kind 0 is handled. code selects the effect type, param1 is the signed change and
        // param2 the final value.
        if (act.kind != 0)
        {
            return;
        }
        int effectType = act.code;
        int damageDelta = act.param1;
        int finalHP = act.param2;
        GameObject obj = act.actor;

        // 在目标上显示护盾精灵（effectType 4 / 7 不触发）
        if (command == 0 && effectType != 4 && effectType != 7
                && obj != this.actor && this.barrierLevel > 0)
        {
            // The barrier sprite appears only with layout command 0 (the mode-0 hit path), never
            // on the actor itself, and not for types 4 and 7. It uses barrierLevel as its
            // animation and faces by the actor's side.
            GameObject shield = new GameObject();
            shield.flags |= 0x4000;
            shield.setType(4);
            shield.applyAnimation(this.barrierLevel, 1, 16);
            if (this.actor.side >= 2)
                shield.setFlipped(false);
            else
                shield.setFlipped(true);
            obj.setGuard(shield);
        }

        // Type 2 plays animation 10 and effect 1, then returns before any stat write or number.
        if (effectType == 2)
        {
            obj.applyAnimation(10, 0, 16);
            Hud.showEffect(obj.x, obj.y, 1, 4);
            return;
        }
        // Type 9 changes nothing beyond the optional barrier sprite.
        if (effectType == 9)
        {
            return;
        }

        switch (effectType)
        {
            case 1:
                // When a code-1 entry set sequence 1, the Hud switches mode as the type-1 effect
                // appears.
                if (this.sequence == 1)
                {
                    Hud.setMode(2);
                }
                Hud.showEffect(obj.x, obj.y, 4, 0);
                break;
            case 3:
                Hud.showEffect(this.actor.x, this.actor.y, 2, 1);
                break;
            case 4:
                Hud.showEffect(obj.x, obj.y, 5, 3);
                break;
            case 5:
                Hud.showEffect(this.actor.x, this.actor.y, 3, 2);
                break;
        }

        // Negative changes play hit animation 11 and mount a trail. Stat byte 2 only ever goes
        // down here. For example, current 30 with finalHP 25 becomes 25, while current 20 stays
        // 20. Units carrying flag 0x40 skip all of this.
        if (damageDelta < 0)
        {
            if ((obj.flags & 0x40) == 0)
            {
                obj.applyAnimation(11, 0, 16);
                GameObject deathTrail = new GameObject();
                deathTrail.flags |= 0x800;
                deathTrail.setType(4);
                deathTrail.applyAnimation(9, 1, 0);
                obj.setMount(deathTrail);
                if (PacketBuffer.byteAt(obj.stats, 2) >= finalHP)
                {
                    PacketBuffer.setByteAt(obj.stats, 2, finalHP);
                    obj.hpDelay = 0;
                }
            }
        }
        else
        {
            // A zero or positive change writes the final value directly, whether it is higher or
            // lower.
            PacketBuffer.setByteAt(obj.stats, 2, finalHP);
        }

        // 数字显示类型
        int tone;
        // A zero change falls into tone 1, the same as a loss. Type 4 overrides both with tone 6.
        if (damageDelta > 0)
            tone = 4;
        else
            tone = 1;

        if (effectType == 4)
            tone = 6;

        if (command == 0)
        {
            // Command 0 staggers by rowIndex, adding 25 for the partner. For example, rowIndex 1
            // gives a second argument of -20 and a fifth argument of -3.
            obj.addHitEffect(damageDelta, 0 - this.rowIndex * 20 + ((obj == this.partner) ? 25 : 0),
                    (obj.side > 1) ? 1 : 0, tone, this.rowIndex * -4 + 1);
        }
        else if (command == 1)
        {
            // Only stances 0, 3 and 4 stagger the second argument. For example, step 2 in stance 4
            // gives -40 and -14, while step 2 in stance 1 gives 0 and -8.
            int xOff = (this.stance == 4 || this.stance == 3 || this.stance == 0) ? (step * 20) : 0;
            int yStep = (this.stance == 4) ? -7 : -4;
            obj.addHitEffect(damageDelta, 0 - xOff + ((obj == this.partner) ? 25 : 0),
                    (obj.side > 1) ? 1 : 0, tone, step * yStep);
        }
        else if (command == 2)
        {
            // Command 2 always staggers. For example, step 3 gives -60 and -12, or -35 for the
            // partner.
            obj.addHitEffect(damageDelta, 0 - step * 20 + ((obj == this.partner) ? 25 : 0),
                    (obj.side > 1) ? 1 : 0, tone, step * -4);
        }
    }

    /**
     * 应用区域效果（kind=3）。
     * - param1>=0 && code>=0：向单位的子对象列表插入图标
     * - code==-2：只显示特效
     * - param1==-1/-2：移除 code 位置的子对象
     *
     * @param act 动作数据
     */
    private static void applyAreaEffect(SaveData act)
    {
        // code is the child index, param1 the icon number or a removal marker, and param2 the
        // effect shown.
        if (act.kind != 3)
        {
            return;
        }
        GameObject areaObj = act.actor;
        final int animId = act.code;
        final int effectTarget = act.param1;
        final int animIndex = act.param2;

        // Both values must be non-negative to add an icon child. For example, param1 -1 with code
        // 2 falls to the removal branch.
        if (effectTarget >= 0 && animId >= 0)
        {
            Hud.showEffect(areaObj.x, areaObj.y, animIndex, 3);
            if (areaObj.children == null)
            {
                areaObj.children = new ObjectList(0);
            }
            GameObject subEffect = new GameObject();
            subEffect.flags |= 0x1000;
            subEffect.iconIndex = (byte) effectTarget;
            subEffect.flags |= 2;
            // The new child is inserted at code only when a live child already sits there
            // (iconIndex not -1). Otherwise it is appended. For example, with three children and
            // code 5, it is appended as the fourth.
            if (areaObj.children.size > animId && ((GameObject) areaObj.children.get(animId)).iconIndex != -1)
            {
                areaObj.children.insert(subEffect, animId);
            }
            else
            {
                areaObj.children.add(subEffect);
            }
        }
        else if (animId == -2)
        {
            // code -2 shows the effect only, whatever param1 holds.
            Hud.showEffect(areaObj.x, areaObj.y, animIndex, 3);
        }
        else if ((effectTarget == -1 || effectTarget == -2) && areaObj.children != null
                && areaObj.children.size > 0 && animId < areaObj.children.size && animId >= 0)
        {
            ((GameObject) areaObj.children.get(animId)).iconIndex = -1;
            ((GameObject) areaObj.children.get(animId)).flags &= ~2;
            // The child's icon and flag 2 are cleared before removal, so any other holder of that
            // object sees it as inactive.
            areaObj.children.remove(animId);
        }
    }

    /**
     * 应用状态效果（kind=2），按 code 分发。
     *
     * @param act 动作数据
     */
    private void applyStatusEffect(SaveData act)
    {
        // code selects the status. Codes other than those listed do nothing.
        if (act.kind != 2)
        {
            return;
        }
        int animIndex = act.code;
        GameObject obj = act.actor;
        switch (animIndex)
        {
            case 1:
                // Flag 0x40 makes applyEffect skip damage handling and makes returns clear orders.
                // Orders are cleared now only if the unit is already home.
                if (isAtHome(obj))
                {
                    obj.flags |= 0x40;
                    obj.clearOrders();
                }
                else
                {
                    obj.flags |= 0x40;
                }
                break;
            case 8:
                Hud.showEffect(obj.x, obj.y, 21, 4);
                // The grid cell is marked pending 2. moveUnit acts only on pending 1.
                Hud.grid[obj.slot][obj.side].pending = 2;
                break;
            case 9:
                Hud.showEffect(obj.x, obj.y, 22, 4);
                break;
            case 17:
                // This uses the target's grid cell, not the entry's unit. A non-null pendingUnit
                // lets mode 7 in updateState finish on the trail frame.
                this.pendingUnit = Hud.grid[this.target.slot][this.target.side];
                this.pendingUnit.pending = 3;
                break;
            case 14:
                Hud.showEffect(obj.x, obj.y, 18, 0);
                break;
            case 15:
                Hud.showEffect(obj.x, obj.y, 19, 2);
                break;
            case 16:
                Hud.showEffect(obj.x, obj.y, 20, 2);
                break;
            case 12:
                // 按 preActions / postActions 恢复属性并复位单位
                SaveData preEffect = findActionFor(this.preActions, obj);
                SaveData postEffect = findActionFor(this.postActions, obj);
                // Missing entries default to 0, but their values are used only when the matching
                // entry exists.
                int preAnim = (preEffect != null) ? preEffect.param1 : 0;
                int preHp = (preEffect != null) ? preEffect.param2 : 0;
                int postAnim = (postEffect != null) ? postEffect.param1 : 0;
                int postHp = (postEffect != null) ? postEffect.param2 : 0;
                // Animation 0 is applied first. Idle animation 5 is applied last, after stats and
                // hit effects are restored.
                obj.applyAnimation(0, 0, 16);
                if (preEffect != null)
                {
                    PacketBuffer.setByteAt(obj.stats, 2, preHp);
                    obj.addHitEffect(preAnim, 0, (obj.side > 1) ? 1 : 0, 4, -1);
                }
                if (postEffect != null)
                {
                    PacketBuffer.setByteAt(obj.stats, 3, postHp);
                    obj.addHitEffect(postAnim, 0, (obj.side > 1) ? 1 : 0, 2, -1);
                }
                // Units with typeId 61 are switched back to the type stored in variant.
                if (obj.typeId == 61)
                {
                    obj.setType(obj.variant);
                }
                if ((obj.flags & 4) != 0)
                {
                    obj.setLayout(obj.layout);
                }
                // This clears the flag that status code 1 set.
                obj.flags &= ~0x40;
                obj.applyAnimation(5, 0, 0);
                break;
        }
    }

    /**
     * 应用 buff 效果（kind=5）。
     * - code 非 -1/-2：创建 buff 精灵（code 须在 0..75 内）
     * - code==-1/-2：清除 companion 的标志位 2
     *
     * @param act 动作数据
     */
    private static void applyBuffEffect(SaveData act)
    {
        // code is the sprite animation, param1 the flag variant and param2 the effect shown.
        if (act.kind != 5)
        {
            return;
        }
        int animId = act.code;
        int effectType = act.param1;
        int animIndex = act.param2;
        GameObject buffTarget = act.actor;
        // Codes -1 and -2 only clear flag 2 on the current companion. The companion stays
        // attached.
        if (animId == -1 || animId == -2)
        {
            if (buffTarget.companion != null)
            {
                buffTarget.companion.flags &= ~2;
            }
            return;
        }
        // The effect is shown before the range check, so codes below 0 (other than -1 and -2) and
        // codes of 76 or more still show it but add no sprite.
        Hud.showEffect(buffTarget.x, buffTarget.y, animIndex, 3);
        boolean isForward = buffTarget.side < 2;
        if (animId < 0 || animId >= 76)
        {
            return;
        }
        GameObject buffSprite = new GameObject();
        buffSprite.flags |= 0x2000;
        buffSprite.setType(4);
        buffSprite.applyAnimation(animId, 0, 0);
        buffSprite.setFlipped(isForward);
        // Any effectType other than 1 or 2 leaves the sprite's flags unchanged.
        switch (effectType)
        {
            case 1:
                buffSprite.sprite.flags |= 0x10;
                break;
            case 2:
                buffSprite.sprite.flags |= 0x80;
                break;
        }
        if (buffTarget.companion != null)
        {
            buffTarget.companion = null;
        }
        // The new sprite replaces any earlier companion.
        buffTarget.companion = buffSprite;
    }

    /**
     * 创建弹出文字，按序号向上错开 20 像素。
     *
     * @param act  动作数据
     * @param step 文字序号
     */
    private static void showFloatingText(SaveData act, int step)
    {
        // text and actor come from the entry, and step comes from orderA or orderB.
        if (act.kind != 4)
        {
            return;
        }
        String text = act.text;
        GameObject obj = act.actor;
        // For example, step 2 places the text 40 pixels above the unit and passes -8 as the last
        // argument.
        Hud.showText(obj.x, obj.y - step * 20, text, 0 - step * 4);
    }

    // ==================== 链式图标管理 ====================

    /**
     * 为符合条件的条目单位创建图标精灵并挂到其链尾。
     *
     * @param cursor 动画编号
     * @param mode   为 3 时图标循环次数取伤害条目数
     */
    private void chainNearbyUnits(int cursor, int mode)
    {
        // This counts only damage entries on units other than the partner. It becomes the icon
        // loop count in stance 3.
        int dmgGrouping = 0;  // 非协作单位的伤害条目数
        for (int i = -1; this.pendingActions != null && ++i < this.pendingActions.size; )
        {
            if (((SaveData) this.pendingActions.get(i)).kind == 0
                    && ((SaveData) this.pendingActions.get(i)).actor != this.partner)
            {
                ++dmgGrouping;
            }
        }

        int iconOffset = 0;  // 已挂接的图标数
        GameObject appender = null;
        for (int j = -1; this.entries != null && ++j < this.entries.length; )
        {
            // Stances 2 and 3 stop after the first attached icon. The check runs at the top of the
            // next iteration.
            if (iconOffset > 0 && (this.stance == 2 || this.stance == 3))
            {
                return;
            }
            // A new icon is acquired on each iteration, whether or not the entry qualifies.
            GameObject icon = GameObject.acquire();
            icon.flags |= 0x400;
            icon.setType(4);
            // cursor is the key passed in. Stance 3 passes 64 instead of 16 as the last argument.
            icon.applyAnimation(cursor, 0, (this.stance == 3) ? 64 : 16);
            if (this.actor.side >= 2)
                icon.setFlipped(false);
            else
                icon.setFlipped(true);
            icon.sprite.loopCount = 0;
            // With mode 3 and three damage entries, maxLoops is 3. processActions then treats loop
            // 2 as the last. Any other mode gives 0, so every loop counts as last.
            icon.sprite.maxLoops = ((byte) ((mode == 3) ? dmgGrouping : 0));
            // pendingActions and queuedActions must already be built, because their sizes are read
            // without null checks. Code-8 and kind-6 entries are not in either list, so they never
            // qualify.
            if ((this.pendingActions.size > 0 && this.pendingActions.contains(this.entries[j]))
                    || (this.entries[j].code != 7 && this.queuedActions.size > 0
                        && this.queuedActions.contains(this.entries[j])))
            {
                // Excluded: kind 0 with code 4 or 7, kind 3 with param1 -1, kind 5 with code -1,
                // kind 2 with code 1, and any entry of the partner.
                if (this.entries[j].kind != 0 || this.entries[j].code != 4 && this.entries[j].code != 7)
                {
                    if (this.entries[j].kind != 3 || this.entries[j].param1 != -1)
                    {
                        if (this.entries[j].kind != 5 || this.entries[j].code != -1)
                        {
                            if (this.entries[j].kind != 2 || this.entries[j].code != 1)
                            {
                                if (this.entries[j].actor != this.partner)
                                {
                                    if (this.firstChained == -1)
                                    {
                                        // firstChained keeps the first qualifying entry only.
                                        // handleSpecialAttack takes the chain tail from that
                                        // entry's unit.
                                        this.firstChained = (byte) j;
                                    }
                                    for (appender = this.entries[j].actor;
                                         appender.attached != null;
                                         appender = appender.attached)
                                    {
                                        // 走到链尾
                                    }
                                    // Each qualifying entry appends its own icon, so several
                                    // entries on one unit stack several icons on its chain.
                                    appender.attached = icon;
                                    ++iconOffset;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // ==================== 共用辅助 ====================

    /**
     * 取单位挂接链的尾部。
     * @param obj 链首单位
     * @return 链尾，无挂接时为 null
     */
    private static GameObject findChainTail(final GameObject obj)
    {
        // Returns null when nothing is attached. obj itself is never returned.
        GameObject tail = null;
        for (GameObject current = obj.attached; current != null; current = current.attached)
        {
            tail = current;
        }
        return tail;
    }

    /**
     * swapAction 或 partner 存在时为 true。
     * @return 是否有协作单位
     */
    public final boolean hasPartner()
    {
        // buildActionQueues sets swapAction and partner together.
        return this.swapAction != null || this.partner != null;
    }

    /**
     * 在列表中查找 actor 与 obj 同 uid 的动作。
     * @param actions 动作列表
     * @param obj     目标单位
     * @return 找到的动作，否则为 null
     */
    private static SaveData findActionFor(final ObjectList actions, final GameObject obj)
    {
        // A null list or unit gives null. Otherwise the first entry whose unit has the same uid is
        // returned.
        if (actions == null || obj == null)
        {
            return null;
        }
        SaveData result = null;
        for (int i = -1; actions.size > 0 && ++i < actions.size; )
        {
            if (((SaveData) actions.get(i)).actor.uid == obj.uid)
            {
                result = (SaveData) actions.get(i);
                break;
            }
        }
        return result;
    }

    /**
     * Fields keep their Java defaults. strikeBox, codesA, codesB and manager stay null, and both
     * step sizes stay 0.
     */
    public BattleController()
    {
    }

    // ==================== 渲染方法 ====================

    /**
     * 绘制标题栏
     * @param x X坐标
     * @param y Y坐标
     * @param width 宽度
     * @param height 高度
     */
    public static void drawTitleBar(final Graphics g, int x, int y, int width, int height)
    {
        // Fills the bar, then draws a darker line one pixel below its bottom edge.
        g.setColor(139, 146, 146);
        g.fillRect(x, y, width, height);
        g.setColor(81, 88, 88);
        g.drawLine(x, y + height + 1, x + width, y + height + 1);
        // The same 34-by-23 region of image 7 is drawn at the left edge and again at width - 35,
        // with last argument 2 for the right copy.
        TileMap.drawTransformedImage(g, Resources.getImage(7), x, y + 2, 0, 0, 34, 23, 0);
        TileMap.drawTransformedImage(g, Resources.getImage(7), x + width - 35, y + 2, 0, 0, 34, 23, 2);
        // The color is left at 0, not restored, unlike drawFrame.
        g.setColor(0);
    }

    /**
     * 绘制高度 30 的顶部栏
     * @param x X坐标
     * @param y Y坐标
     * @param width 宽度
     */
    public static void drawHeaderBar(final Graphics g, int x, int y, int width)
    {
        // The bar is always 30 pixels high, whatever the caller needs.
        g.setColor(158, 127, 103);
        g.fillRect(x, y, width, 30);
        // Both cap images use absolute x positions 0 and width - 32, so they ignore the x
        // argument.
        TileMap.drawTransformedImage(g, Resources.getImage(14), 0, y, 145, 0, 32, 30, 0);
        TileMap.drawTransformedImage(g, Resources.getImage(14), width - 32, y, 145, 0, 32, 30, 2);
        g.setColor(76, 77, 78);
        g.setColor(0);
        // Black lines at the top row and at y + 29 close the 30-pixel bar.
        g.drawLine(x, y, x + width, y);
        g.drawLine(x, y + 29, x + width, y + 29);
    }

    /**
     * 绘制带文字的按钮。
     *
     * @param g      Graphics 绘制上下文
     * @param x      X坐标
     * @param y      Y坐标
     * @param width  按钮宽度
     * @param label  按钮文字
     * @param drawBg 是否绘制两侧装饰
     */
    public static void drawButton(Graphics g, int x, int y, int width, String label, boolean drawBg)
    {
        // The optional side decorations sit 12 pixels in from the left and 35 in from the right.
        if (drawBg)
        {
            TileMap.drawTransformedImage(g, Resources.getImage(7), x + 12, y + 3, 41, 0, 26, 18, 0);
            TileMap.drawTransformedImage(g, Resources.getImage(7), x + width - 35, y + 3, 41, 0, 26, 18, 2);
        }
        // These 7-pixel caps bound the label bar, which starts at x + 49.
        TileMap.drawTransformedImage(g, Resources.getImage(7), x + 42, y, 34, 0, 7, 24, 0);
        TileMap.drawTransformedImage(g, Resources.getImage(7), x + width - 48, y, 34, 0, 7, 24, 2);

        // Tall fonts stretch the label bar to width - 96 between the caps and draw the label from
        // the top of the button.
        if (Region.FONT_HEIGHT > 21)
        {
            g.setColor(4414582);
            int btnX = x + 49;
            // The bar is centered in the title height. For example, TITLE_HEIGHT 30 gives y + 4.
            int btnY = y + (Widget.TITLE_HEIGHT - 24) / 2 + 1;
            g.fillRect(btnX, btnY, width - 96, 20);
            g.setColor(6003415);
            g.drawLine(btnX, btnY - 1, btnX + width - 96, btnY - 1);
            g.drawLine(btnX, btnY + 20, btnX + width - 96, btnY + 20);
            g.setColor(0);
            g.drawLine(btnX, btnY - 2, btnX + width - 96, btnY - 2);
            g.drawLine(btnX, btnY + 21, btnX + width - 96, btnY + 21);
            TextPainter.drawOutlinedText(g, x + width / 2 + 2, y, label, 16761897, 0, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0);
            return;
        }
        // Smaller fonts use a fixed 63-pixel bar.
        g.setColor(4414582);
        int btnX = x + 49;
        int btnY = y + (Widget.TITLE_HEIGHT - 24) / 2 + 1;
        g.fillRect(btnX, btnY, 63, 20);
        g.setColor(6003415);
        g.drawLine(btnX, btnY - 1, btnX + 63, btnY - 1);
        g.drawLine(btnX, btnY + 20, btnX + 63, btnY + 20);
        g.setColor(0);
        g.drawLine(btnX, btnY - 2, btnX + 63, btnY - 2);
        g.drawLine(btnX, btnY + 21, btnX + 63, btnY + 21);
        // The label is centered in 24 pixels. For example, FONT_HEIGHT 16 gives (24 - 16) >> 1 =
        // 4.
        TextPainter.drawOutlinedText(g, x + width / 2 + 2, y + (24 - Region.FONT_HEIGHT >> 1), label, 16761897, 0, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0);
    }

    // ==================== 主绘制入口 ====================

    /**
     * 绘制装饰边框，结束后恢复原颜色
     * @param style 边框样式
     * @param color 边框颜色
     * @param x X坐标
     * @param y Y坐标
     * @param width 宽度
     * @param height 高度
     */
    public static void drawFrame(final Graphics g, int style, int color, int x, int y, int width, int height)
    {
        // The caller's color is saved here and restored at the end of every style, including style
        // 17's early return.
        int savedColor = g.getColor();
        switch (style)
        {
            // Style 0 draws a rounded dark panel with layered border lines and four corner pieces
            // from image 0.
            case 0:
                g.setColor(76, 77, 78);
                g.fillRoundRect(x, y, width, height, 3, 3);
                g.setColor(3746862);
                g.drawLine(x + 1, y - 1, x + width - 2, y - 1);
                g.drawLine(x + 1, y + height, x + width - 2, y + height);
                g.drawLine(x, y + 1, x, y + height - 1);
                g.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 1);
                g.setColor(152, 215, 240);
                g.drawLine(x, y, x + width, y);
                g.drawLine(x, y + 1, x + width, y + 1);
                g.drawLine(x, y + height - 1, x + width, y + height - 1);
                g.drawLine(x, y + height - 2, x + width, y + height - 2);
                g.drawLine(x + 1, y, x + 1, y + height);
                g.drawLine(x + 2, y, x + 2, y + height);
                g.drawLine(x + width - 2, y, x + width - 2, y + height);
                g.drawLine(x + width - 3, y, x + width - 3, y + height);
                g.setColor(3746862);
                g.drawLine(x, y + 2, x + width, y + 2);
                g.drawLine(x, y + height - 3, x + width, y + height - 3);
                g.drawLine(x + 3, y, x + 3, y + height);
                g.drawLine(x + width - 4, y, x + width - 4, y + height);
                TileMap.drawTransformedImage(g, Resources.getImage(0), x, y - 1, 101, 12, 8, 8, 0);
                TileMap.drawTransformedImage(g, Resources.getImage(0), x, y + height - 7, 109, 12, 8, 8, 0);
                TileMap.drawTransformedImage(g, Resources.getImage(0), x + width - 8, y - 1, 100, 12, 9, 8, 2);
                TileMap.drawTransformedImage(g, Resources.getImage(0), x + width - 8, y + height - 7, 108, 12, 9, 8, 2);
                break;
            case 1:
                // Styles 1 and 15 treat color 0 as "use the default fill". Styles 16 and 18 use -1
                // as that marker instead.
                if (color == 0)
                    g.setColor(6003415);
                else
                    g.setColor(color);
                g.fillRoundRect(x, y, width, height, 3, 3);
                g.setColor(7255260);
                g.drawRect(x + 1, y + 1, width - 2, height - 2);
                g.setColor(0);
                g.drawRoundRect(x, y, width, height, 3, 3);
                break;
            // Style 3 draws a two-pixel outline in the given color, and style 4 a one-pixel
            // outline.
            case 3:
                g.setColor(color);
                g.drawRect(x, y, width - 1, height - 1);
                g.drawRect(x + 1, y + 1, width - 3, height - 3);
                break;
            case 4:
                g.setColor(color);
                g.drawRect(x, y, width - 1, height - 1);
                break;
            case 5:
                g.setColor(9147026);
                g.fillRect(x + 3, y + 2, width - 6, height - 4);
                g.setColor(11319479);
                g.drawLine(x + 2, y + 1, x + width - 3, y + 1);
                g.drawLine(x + 2, y + 1, x + 2, y + height - 2);
                g.drawLine(x + 2, y + height - 2, x + width - 3, y + height - 2);
                g.drawLine(x + width - 3, y + 1, x + width - 3, y + height - 2);
                g.setColor(3357242);
                g.drawLine(x + 2, y, x + width - 3, y);
                g.drawLine(x + 2, y + height - 1, x + width - 3, y + height - 1);
                g.drawLine(x + 1, y + 1, x + 1, y + height - 2);
                g.drawLine(x + width - 2, y + 1, x + width - 2, y + height - 2);
                break;
            case 6:
                g.setColor(color);
                g.fillRect(x, y, width, height);
                break;
            case 7:
                g.setColor(color);
                g.drawLine(x, y + height - 2, x + width, y + height - 2);
                break;
            case 8:
                g.setColor(74, 74, 48);
                g.fillRoundRect(x, y, width - 1, height - 1, 3, 3);
                g.setColor(139, 138, 95);
                g.drawRoundRect(x, y, width - 2, height - 1, 3, 3);
                break;
            case 9:
                g.setColor(7296868);
                g.fillRect(x, y, width, height);
                g.setColor(14343122);
                g.drawLine(x, y, x + width, y);
                g.drawLine(x, y + height, x + width, y + height);
                g.drawLine(x, y, x, y + height);
                g.drawLine(x + width, y, x + width, y + height);
                g.setColor(9005947);
                g.drawRect(x + 1, y + 1, width - 4, height - 2);
                break;
            case 10:
                g.setColor(7296868);
                g.fillRect(x, y, width, height);
                g.setColor(0);
                g.drawRoundRect(x, y, width - 2, height, 3, 3);
                g.setColor(9005947);
                g.drawRoundRect(x + 1, y + 1, width - 4, height - 2, 3, 3);
                g.setColor(4929602);
                g.fillRect(x + 7, y + 7, width - 14, height - 14);
                g.setColor(9005947);
                g.drawRoundRect(x + 7, y + 7, width - 14, height - 14, 3, 3);
                break;
            case 11:
                g.setColor(0);
                g.fillRect(x, y, width, height);
                g.setColor(11643029);
                g.fillRect(x + 1, y + 1, width - 2, height - 2);
                g.setColor(10459016);
                g.fillRect(x + 2, y + 2, width - 4, height - 4);
                break;
            case 12:
                g.setColor(76, 86, 51);
                g.fillRect(x, y, width, height);
                g.setColor(157, 163, 129);
                g.drawRect(x + 1, y + 1, width - 2, height - 2);
                g.setColor(81, 80, 50);
                g.drawRect(x, y, width, height);
                break;
            case 13:
                g.setColor(120, 130, 80);
                g.fillRect(x, y, width, height);
                g.setColor(color);
                g.drawRect(x + 1, y + 1, width - 2, height - 2);
                break;
            // Style 14 draws only a right-edge bevel, reaching 1 to 2 pixels above the top.
            case 14:
                g.setColor(11643029);
                g.drawLine(x + width - 2, y - 1, x + width - 2, y + height);
                g.drawLine(x + width, y - 1, x + width, y + height);
                g.setColor(10459016);
                g.drawLine(x + width - 1, y - 2, x + width - 1, y + height);
                break;
            case 15:
                if (color == 0)
                    g.setColor(4929602);
                else
                    g.setColor(color);
                // The fill is inset 5 pixels on each side and one pixel short at the bottom.
                g.fillRect(x + 5, y, width - 10, height - 1);
                break;
            case 16:
                if (color == -1)
                    g.setColor(12106654);
                else
                    g.setColor(color);
                g.fillRoundRect(x, y, width, height, 3, 3);
                break;
            case 17:
                // Style 17 is a three-slice bar: 11-pixel end caps plus a 1-pixel column repeated
                // width - 22 times. For example, width 50 gives 28 columns.
                TileMap.drawTransformedImage(g, Resources.getImage(33), x, y, 9, 0, 11, 22, 0);
                TileMap.drawTransformedImage(g, Resources.getImage(33), x + width - 11, y, 9, 0, 11, 22, 2);
                for (int i = -1; ++i < width - 22; )
                {
                    TileMap.drawTransformedImage(g, Resources.getImage(33), x + 11 + i, y, 19, 0, 1, 22, 2);
                }
                g.setColor(savedColor);
                return;
            case 18:
                if (color == -1)
                    g.setColor(4088712);
                else
                    g.setColor(color);
                g.fillRect(x + 1, y + 1, width, height - 2);
                g.setColor(7255260);
                g.drawRect(x + 1, y + 1, width - 2, height - 2);
                g.setColor(0);
                g.drawRoundRect(x, y, width, height, 3, 3);
                break;
            case 19:
                g.setColor(15328734);
                g.fillRoundRect(x, y, width, height, 3, 3);
                g.setColor(0);
                g.drawRoundRect(x, y, width - 1, height - 1, 3, 3);
                g.setColor(11512474);
                g.drawRect(x + 2, y + 2, width - 5, height - 5);
                g.drawRect(x + 3, y + 3, width - 7, height - 7);
                break;
            case 20:
                // Tall fonts add 20 percent to the height. For example, height 30 becomes 30 + 60
                // / 10 = 36.
                int borderH = height;
                if (Region.FONT_HEIGHT > 21)
                {
                    borderH = height + (height << 1) / 10;
                }
                g.setColor(0);
                g.drawRoundRect(x, y, width - 1, borderH, 3, 3);
                g.setColor(5601693);
                g.drawRect(x + 1, y + 1, width - 3, borderH - 2);
                g.setColor(0);
                g.drawRect(x + 2, y + 2, width - 5, borderH - 4);
                g.setColor(5601693);
                g.fillRect(x + 3, y + 3, width - 6, borderH - 5);
                // Color -1 sets all 24 RGB bits for the 8-pixel corner ticks that follow.
                g.setColor(-1);
                g.drawLine(x + 1, y + 1, x + 8, y + 1);
                g.drawLine(x + width - 9, y + 1, x + width - 2, y + 1);
                g.drawLine(x + 1, y + borderH - 1, x + 8, y + borderH - 1);
                g.drawLine(x + width - 9, y + borderH - 1, x + width - 2, y + borderH - 1);
                g.drawLine(x + 1, y + 1, x + 1, y + 8);
                g.drawLine(x + width - 2, y + 9, x + width - 2, y + 2);
                g.drawLine(x + 1, y + borderH - 1, x + 1, y + borderH - 8);
                g.drawLine(x + width - 2, y + borderH - 9, x + width - 2, y + borderH - 2);
                break;
            case 21:
                g.setColor(4088712);
                g.fillRect(x + 2, y, width, height);
                g.setColor(0);
                g.drawRect(x + 2, y, width - 1, height);
                g.setColor(7255260);
                g.drawRect(x + 3, y + 1, width - 3, height - 2);
                break;
            case 22:
                g.setColor(6003415);
                g.fillRect(x + 2, y, width, height);
                g.setColor(0);
                g.drawRect(x + 2, y, width - 1, height);
                g.setColor(10866928);
                g.drawRect(x + 3, y + 1, width - 3, height - 2);
                g.setColor(-1);
                g.drawRoundRect(x + 2 - 1, y - 1, width + 1, height + 2, 3, 3);
                break;
            // Style 23 fills the inset area, then overlays a 24-by-24 corner piece from image 7 at
            // the origin.
            case 23:
                g.setColor(color);
                g.fillRect(x + 3, y + 3, width - 6, height - 6);
                TileMap.drawTransformedImage(g, Resources.getImage(7), x, y, 130, 0, 24, 24, 0);
                break;
            case 24:
                g.setColor(color);
                // Wider screens tile the 240-pixel background, mirroring every second tile. For
                // example, screenWidth 480 gives 3 tiles at x, x + 240 and x + 480.
                if (MainCanvas.screenWidth > 240)
                {
                    int loops = MainCanvas.screenWidth / 240 + 1;
                    for (int i = 0; i < loops; ++i)
                    {
                        if (i % 2 == 0)
                        {
                            TileMap.drawTransformedImage(g, Resources.getImage(35), x + i * 240, y, 0, 0, 240, 143, 0);
                        }
                        else
                        {
                            TileMap.drawTransformedImage(g, Resources.getImage(35), x + i * 240, y, 0, 0, 240, 143, 2);
                        }
                    }
                }
                else
                {
                    TileMap.drawTransformedImage(g, Resources.getImage(35), x, y, 0, 0, 240, 143, 0);
                }
                break;
            case 25:
                // Style 25 shifts up 4 pixels and draws a header like drawHeaderBar, with caps at
                // absolute x 0 and width - 32.
                y -= 4;
                g.setColor(158, 127, 103);
                g.fillRect(x, y, width, 30);
                int barH = Region.FONT_HEIGHT + 4;
                // The fixed label is only measured here, not drawn. Its width plus four paddings
                // sizes the rounded box.
                int barW = Region.font.stringWidth("\u8f93\u5165\u89d2\u8272\u6635\u79f0") + (Region.padding << 2);
                TileMap.drawTransformedImage(g, Resources.getImage(14), 0, y, 145, 0, 32, 30, 0);
                TileMap.drawTransformedImage(g, Resources.getImage(14), width - 32, y, 145, 0, 32, 30, 2);
                g.setColor(76, 77, 78);
                // The box is centered on the screen width and vertically within height, then
                // raised 1 pixel.
                g.fillRoundRect(MainCanvas.screenWidth - barW >> 1, y + (height - barH >> 1) - 1, barW, barH, 4, 4);
                g.setColor(0);
                g.drawLine(x, y, x + width, y);
                g.drawLine(x, y + 29, x + width, y + 29);
                break;
            case 26:
                // Style 26 is style 0 with corner pieces at x - 1 and the outer dark lines drawn
                // again last.
                g.setColor(76, 77, 78);
                g.fillRoundRect(x, y, width, height, 3, 3);
                g.setColor(3746862);
                g.drawLine(x, y - 1, x + width, y - 1);
                g.drawLine(x, y + height, x + width, y + height);
                g.drawLine(x, y, x, y + height);
                g.drawLine(x + width - 1, y, x + width - 1, y + height);
                g.setColor(152, 215, 240);
                g.drawLine(x, y, x + width, y);
                g.drawLine(x, y + 1, x + width, y + 1);
                g.drawLine(x, y + height - 1, x + width, y + height - 1);
                g.drawLine(x, y + height - 2, x + width, y + height - 2);
                g.drawLine(x + 1, y, x + 1, y + height);
                g.drawLine(x + 2, y, x + 2, y + height);
                g.drawLine(x + width - 2, y, x + width - 2, y + height);
                g.drawLine(x + width - 3, y, x + width - 3, y + height);
                g.setColor(3746862);
                g.drawLine(x, y + 2, x + width, y + 2);
                g.drawLine(x, y + height - 3, x + width, y + height - 3);
                g.drawLine(x + 3, y, x + 3, y + height);
                g.drawLine(x + width - 4, y, x + width - 4, y + height);
                TileMap.drawTransformedImage(g, Resources.getImage(0), x - 1, y - 1, 100, 12, 9, 8, 0);
                TileMap.drawTransformedImage(g, Resources.getImage(0), x - 1, y + height - 7, 108, 12, 9, 8, 0);
                TileMap.drawTransformedImage(g, Resources.getImage(0), x + width - 8, y - 1, 100, 12, 9, 8, 2);
                TileMap.drawTransformedImage(g, Resources.getImage(0), x + width - 8, y + height - 7, 108, 12, 9, 8, 2);
                g.setColor(3746862);
                g.drawLine(x, y - 1, x + width, y - 1);
                g.drawLine(x, y + height, x + width, y + height);
                g.drawLine(x, y, x, y + height);
                g.drawLine(x + width - 1, y, x + width - 1, y + height);
                break;
            case 27:
                // Styles 27 and 28 draw their black outline one pixel outside the filled
                // rectangle.
                g.setColor(7236463);
                g.fillRoundRect(x, y, width, height, 3, 3);
                g.setColor(0);
                g.drawLine(x, y - 1, x + width - 1, y - 1);
                g.drawLine(x, y + height + 1, x + width - 1, y + height + 1);
                g.drawLine(x - 1, y, x - 1, y + height);
                g.drawLine(x + width, y, x + width, y + height);
                g.setColor(152, 215, 240);
                g.drawLine(x, y, x + width - 1, y);
                g.drawLine(x, y + height, x + width - 1, y + height);
                g.drawLine(x, y, x, y + height);
                g.drawLine(x + width - 1, y, x + width - 1, y + height);
                g.setColor(0);
                g.drawLine(x + 1, y + 1, x + width - 2, y + 1);
                g.drawLine(x + 1, y + height - 1, x + width - 2, y + height - 1);
                g.drawLine(x + 1, y + 1, x + 1, y + height - 2);
                g.drawLine(x + width - 2, y + 1, x + width - 2, y + height - 2);
                break;
            case 28:
                g.setColor(5065038);
                g.fillRoundRect(x, y, width, height, 3, 3);
                g.setColor(0);
                g.drawLine(x, y - 1, x + width - 1, y - 1);
                g.drawLine(x, y + height + 1, x + width - 1, y + height + 1);
                g.drawLine(x - 1, y, x - 1, y + height);
                g.drawLine(x + width, y, x + width, y + height);
                g.setColor(7236463);
                g.drawLine(x, y, x + width - 1, y);
                g.drawLine(x, y + height, x + width - 1, y + height);
                g.drawLine(x, y, x, y + height);
                g.drawLine(x + width - 1, y, x + width - 1, y + height);
                g.setColor(0);
                g.drawLine(x + 1, y + 1, x + width - 2, y + 1);
                g.drawLine(x + 1, y + height - 1, x + width - 2, y + height - 1);
                g.drawLine(x + 1, y + 1, x + 1, y + height - 2);
                g.drawLine(x + width - 2, y + 1, x + width - 2, y + height - 2);
                break;
            case 29:
                g.setColor(3746866);
                g.fillRect(x, y, width, height);
                g.setColor(10255471);
                g.fillRect(x + 1, y + 1, width - 2, height - 2);
                g.setColor(8546142);
                // The third layer starts 2 pixels in but is only 3 pixels smaller, so it shares
                // the right and bottom edges with the second layer. The second layer shows only
                // along the top and left.
                g.fillRect(x + 2, y + 2, width - 3, height - 3);
                break;
            case 30:
                g.setColor(3746866);
                g.fillRect(x, y, width, height);
                g.setColor(6508357);
                g.fillRect(x + 1, y + 1, width - 2, height - 2);
                g.setColor(10016752);
                // Style 30 puts its light outline outside the fill, one pixel past each edge.
                g.drawLine(x, y - 1, x + width - 1, y - 1);
                g.drawLine(x, y + height, x + width - 1, y + height);
                g.drawLine(x - 1, y, x - 1, y + height - 1);
                g.drawLine(x + width, y, x + width, y + height - 1);
                break;
            case 31:
                g.setColor(15789801);
                g.fillRect(x, y, width, height);
                g.setColor(13881804);
                g.drawRect(x, y, width - 1, height);
                break;
            case 32:
                // Styles 32 and 33 share one layout and differ only in fill color. The outer lines
                // stop one pixel short, which leaves the corner pixels undrawn.
                g.setColor(8418927);
                g.fillRect(x + 1, y + 1, width - 2, height - 2);
                g.setColor(0);
                g.drawLine(x + 1, y, x + width - 2, y);
                g.drawLine(x, y + 1, x, y + height - 2);
                g.drawLine(x + 1, y + height - 1, x + width - 2, y + height - 1);
                g.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 2);
                g.setColor(10016752);
                g.drawRect(x + 1, y + 1, width - 3, height - 3);
                g.setColor(0);
                g.drawRect(x + 2, y + 2, width - 5, height - 5);
                g.setColor(13881804);
                g.drawRect(x + 3, y + 3, width - 7, height - 7);
                break;
            case 33:
                g.setColor(13083766);
                g.fillRect(x + 1, y + 1, width - 2, height - 2);
                g.setColor(0);
                g.drawLine(x + 1, y, x + width - 2, y);
                g.drawLine(x, y + 1, x, y + height - 2);
                g.drawLine(x + 1, y + height - 1, x + width - 2, y + height - 1);
                g.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 2);
                g.setColor(10016752);
                g.drawRect(x + 1, y + 1, width - 3, height - 3);
                g.setColor(0);
                g.drawRect(x + 2, y + 2, width - 5, height - 5);
                g.setColor(13881804);
                g.drawRect(x + 3, y + 3, width - 7, height - 7);
                break;
        }
        // Unknown styles, such as 2 or anything above 33, draw nothing but still restore the saved
        // color.
        g.setColor(savedColor);
    }
}
