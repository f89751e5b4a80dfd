/*
 * Interprets a parsed Lua program in two modes that share one expression evaluator. Top-level code
 * runs on a stack of BlockFrame records, and step() advances it one statement at a time. Function
 * bodies run to completion through execBlockSync, limited by a work budget that is reset on every
 * step. Stepped loops are re-pushed frame by frame from onBlockExhausted, and sleep is caught at
 * statement level so it can push a frame that holds the program for some steps. The constructor
 * installs the built-in globals before pushing the root frame, and the plc table forwards device
 * calls to the LuaHost, turning host integers into doubles and host maps into tables.
 */
package com.welbemex.create_plc.lua;

import com.welbemex.create_plc.lua.ast.Expr;
import com.welbemex.create_plc.lua.ast.Stat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * A small teaching-subset Lua interpreter that runs one program step at a time
 * (see {@link #step()}), so a long-running program can pause instead of
 * freezing the game.
 *
 * <p><b>Deviations from real Lua 5.x</b>:</p>
 * <ul>
 *   <li>Numbers are all doubles. Numeric for-loops step by the numbers they
 *       encounter, so {@code for i=1,3.5} visits 1, 2, and 3.</li>
 *   <li>Top-level loops advance one statement per step; programs wait with
 *       {@code sleep(ticks)}, which only works as its own statement outside
 *       functions.</li>
 *   <li>Not implemented: goto, string patterns (string.find takes plain text
 *       only), metatables, varargs, multiple return values, integers-vs-floats.</li>
 *   <li>string.format speaks %d %i %s %f %e %E %g %G %x %X %o %% with flags,
 *       width, and precision; %i == %d.</li>
 *   <li>{@code for ... in} only works with pairs(t) or ipairs(t).</li>
 *   <li>{@code return} at the top level ends the program.</li>
 * </ul>
 */
public final class LuaVM {

    /** Bounded console memory, oldest first. */
    private static final int MAX_OUTPUT_LINES = 20;

    /**
     * Per-step budget for work that runs to completion in one call (function bodies and bulk
     * built-ins). Exceeding it stops the program with a clear error instead of blocking the
     * server.
     */
    private static final int SYNC_WORK_LIMIT = 100_000;

    /** Maximum accepted {@code string.rep} result length, checked before allocation. */
    private static final int MAX_REP_LENGTH = 65_536;

    /** Largest width or precision accepted by {@code string.format}. */
    private static final int MAX_FORMAT_FIELD = 99;

    /**
     * Shared by the global that rejects misplaced sleep calls and by trySleepSteps, which spots
     * statement-level sleep calls by this callee name, so both always agree on the name.
     */
    private static final String SLEEP_FUNCTION_NAME = "sleep";

    /**
     * Tells stepInternal and onBlockExhausted how to treat a frame once its statements run out.
     * Loop kinds push their next iteration, SLEEP counts down steps instead of running statements,
     * and ROOT, IF and DO are simply popped.
     */
    private enum FrameKind { ROOT, IF, DO, WHILE, NUMERIC_FOR, GENERIC_FOR, SLEEP }

    /** Entries produced by pairs/ipairs, already materialized for iteration. */
    private record LuaIterator(List<Object[]> entries) {}

    /**
     * One entry on the frame stack: the statements of one block, the environment they run in, and
     * index, the position of the next statement to run. Only the fields for the frame's own kind
     * are set, and the rest keep their defaults. Loop frames carry enough state to build the next
     * iteration, because every iteration is a new frame with a new body environment.
     */
    private static final class BlockFrame {
        final List<Stat> statements;
        final Environment env; // environment the statements run in
        final FrameKind kind;
        int index;

        // WHILE: re-checked in parentEnv between iterations
        Stat.While whileStat;
        /**
         * The environment the loop statement itself ran in. Each iteration's body environment is a
         * fresh child of it, so locals from one pass are gone in the next.
         */
        Environment parentEnv;

        // NUMERIC_FOR
        String forVar;
        /**
         * The loop counter lives here rather than in the body environment. A body that assigns to
         * the loop variable therefore doesn't change the value the next iteration gets.
         */
        double forCurrent;
        double forStop;
        double forStep;
        List<Stat> forBodyStatements;

        // GENERIC_FOR
        List<String> forNames;
        List<Object[]> forEntries;
        /**
         * Index into forEntries of the entry bound in this frame's env; the next iteration uses
         * forIndex + 1.
         */
        int forIndex;

        /** SLEEP: steps left before this frame pops. */
        int sleepRemaining;

        BlockFrame(List<Stat> statements, Environment env, FrameKind kind) {
            this.statements = statements;
            this.env = env;
            this.kind = kind;
        }
    }

    /**
     * Holds the built-ins and every name assigned without a visible local binding. The root
     * frame's environment is a child of it.
     */
    private final Environment globals = new Environment(null);
    /**
     * The top of the deque is the block currently running; an empty deque means the program has
     * ended.
     */
    private final Deque<BlockFrame> frames = new ArrayDeque<>();
    private final LuaHost host;
    private final List<String> outputLog = new ArrayList<>();
    private final Random random = new Random();

    /**
     * Counts the step calls that ran, including a call that failed; plc.ticks reports this value.
     */
    private long stepCount;
    /**
     * Once either finished or error is set, step does nothing more. Each catch in step sets
     * finished along with error.
     */
    private boolean finished;
    private String error;

    /** Remaining sync-work budget for the current {@link #step()} call (see {@link #SYNC_WORK_LIMIT}). */
    private int syncWorkLeft;

    /**
     * Globals are installed before the root frame is pushed. Top-level locals go into the root
     * frame's own environment, not into globals.
     */
    private LuaVM(Stat.Block chunk, LuaHost host) {
        this.host = host;
        installGlobals();
        frames.push(new BlockFrame(chunk.statements(), new Environment(globals), FrameKind.ROOT));
    }

    /** Parses the source and returns a VM poised at the first statement. */
    public static LuaVM compile(String source, LuaHost host) {
        Stat.Block chunk = Parser.parse(source);
        return new LuaVM(chunk, host);
    }

    public boolean isFinished() { return finished; }

    public String getError() { return error; }

    /**
     * Returns the VM's own list, which later print calls keep appending to and trimming.
     */
    public List<String> getOutputLog() { return outputLog; }

    /**
     * Executes one top-level statement of the program. Loops advance one statement per call
     * instead of running their whole range at once. Errors end the program and are kept for
     * {@link #getError()}.
     */
    public void step() {
        // Ending is permanent: a failed or finished program is never resumed.
        if (finished || error != null) {
            return;
        }
        // The budget is reset on each call. Function bodies, pairs, ipairs and the table built-ins
        // all draw on the same SYNC_WORK_LIMIT units within one step.
        syncWorkLeft = SYNC_WORK_LIMIT;
        stepCount++;
        try {
            stepInternal();
        } catch (LuaRuntimeException ex) {
            error = ex.getMessage();
            finished = true;
        } catch (StackOverflowError overflow) {
            error = "stack overflow";
            finished = true;
        } catch (RuntimeException ex) {
            error = "internal error: " + ex;
            finished = true;
        }
    }

    /**
     * Runs at most one statement, or one sleep tick, per call. An exhausted frame is handled in
     * the same call, and the loop then moves to the frame below, so finishing a block and running
     * the statement after it take a single step. For example, a loop whose body has one statement
     * spends exactly one step per iteration, because popping the old iteration and running the
     * first statement of the next happen together.
     */
    private void stepInternal() {
        while (true) {
            BlockFrame f = frames.peek();
            if (f == null) {
                finished = true;
                return;
            }
            // A sleep frame uses up a whole step per tick. sleep(3) pushed in step k holds the
            // program through steps k+1 to k+3, the frame pops during k+3, and the next statement
            // runs in step k+4.
            if (f.kind == FrameKind.SLEEP) {
                f.sleepRemaining--;
                if (f.sleepRemaining <= 0) {
                    frames.pop();
                }
                return;
            }
            if (f.index < f.statements.size()) {
                // The index is advanced before dispatch, so any frame that dispatch pushes sits
                // above a parent that already points past the statement that pushed it.
                Stat s = f.statements.get(f.index++);
                dispatch(s, f);
                return;
            }
            // onBlockExhausted pops f itself and may push the loop's next iteration in its place.
            onBlockExhausted(f);
            if (frames.isEmpty()) {
                finished = true;
                return;
            }
            // a loop with an empty body takes one step per pass instead of spinning forever
            if (f.statements.isEmpty() && (f.kind == FrameKind.WHILE || f.kind == FrameKind.NUMERIC_FOR)) {
                return;
            }
        }
    }

    /**
     * Decides what follows a block that ran out of statements. A while condition is re-checked in
     * parentEnv, the scope the loop statement ran in. A break never reaches this method, because
     * dispatch pops loop frames itself and so no next iteration is pushed.
     */
    private void onBlockExhausted(BlockFrame f) {
        frames.pop();
        switch (f.kind) {
            case WHILE -> {
                if (truthy(evalExpr(f.whileStat.condition(), f.parentEnv))) {
                    BlockFrame next = new BlockFrame(f.statements, new Environment(f.parentEnv), FrameKind.WHILE);
                    next.whileStat = f.whileStat;
                    next.parentEnv = f.parentEnv;
                    frames.push(next);
                }
            }
            case NUMERIC_FOR -> {
                // For example, for i=1,3.5 steps through 1, 2 and 3, then stops when next becomes
                // 4. With a negative step the test flips, so for i=3,1,-1 visits 3, 2 and 1.
                double next = f.forCurrent + f.forStep;
                boolean cont = f.forStep > 0 ? next <= f.forStop : next >= f.forStop;
                if (cont) {
                    Environment bodyEnv = new Environment(f.parentEnv);
                    bodyEnv.declare(f.forVar, next);
                    BlockFrame nextFrame = new BlockFrame(f.forBodyStatements, bodyEnv, FrameKind.NUMERIC_FOR);
                    nextFrame.forVar = f.forVar;
                    nextFrame.forCurrent = next;
                    nextFrame.forStop = f.forStop;
                    nextFrame.forStep = f.forStep;
                    nextFrame.forBodyStatements = f.forBodyStatements;
                    nextFrame.parentEnv = f.parentEnv;
                    frames.push(nextFrame);
                }
            }
            case GENERIC_FOR -> {
                // An index past the last entry makes pushGenericFor push nothing, which ends the
                // loop.
                pushGenericFor(f.forNames, f.forEntries, f.forIndex + 1, f.statements, f.parentEnv);
            }
            default -> { }
        }
    }

    /**
     * Executes one statement of a stepped frame. Simple statements finish here. Block statements
     * only push a frame, and their statements run in later steps through stepInternal.
     */
    private void dispatch(Stat s, BlockFrame f) {
        Environment env = f.env;
        if (s instanceof Stat.LocalDecl ld) {
            bindLocal(ld, env);
        } else if (s instanceof Stat.Assign a) {
            doAssign(a, env);
        } else if (s instanceof Stat.CallStat c) {
            // A statement-level sleep never calls the sleep global. A count of zero or less pushes
            // nothing, so execution continues on the next step.
            Integer sleepSteps = trySleepSteps(c.call(), env);
            if (sleepSteps != null) {
                if (sleepSteps > 0) {
                    BlockFrame sf = new BlockFrame(List.of(), env, FrameKind.SLEEP);
                    sf.sleepRemaining = sleepSteps;
                    frames.push(sf);
                }
            } else {
                evalExpr(c.call(), env);
            }
        } else if (s instanceof Stat.If ifs) {
            // Every condition up to the first truthy one is evaluated in this step. Only the
            // chosen block is pushed, in a fresh child environment.
            for (int i = 0; i < ifs.conditions().size(); i++) {
                if (truthy(evalExpr(ifs.conditions().get(i), env))) {
                    frames.push(new BlockFrame(ifs.blocks().get(i).statements(), new Environment(env), FrameKind.IF));
                    return;
                }
            }
            if (ifs.elseBlock() != null) {
                frames.push(new BlockFrame(ifs.elseBlock().statements(), new Environment(env), FrameKind.IF));
            }
        } else if (s instanceof Stat.While w) {
            // The first test is made here, and later tests happen in onBlockExhausted after each
            // pass. A false condition pushes nothing.
            if (truthy(evalExpr(w.condition(), env))) {
                BlockFrame body = new BlockFrame(w.body().statements(), new Environment(env), FrameKind.WHILE);
                body.whileStat = w;
                body.parentEnv = env;
                frames.push(body);
            }
        } else if (s instanceof Stat.NumericFor nf) {
            // Start, stop and step are evaluated once, before the first iteration, and copied into
            // every iteration's frame; the step defaults to 1.
            double start = toNumber(evalExpr(nf.start(), env), nf.line());
            double stop = toNumber(evalExpr(nf.stop(), env), nf.line());
            double step = nf.step() != null ? toNumber(evalExpr(nf.step(), env), nf.line()) : 1.0;
            boolean cont = step > 0 ? start <= stop : start >= stop;
            if (cont) {
                Environment bodyEnv = new Environment(env);
                bodyEnv.declare(nf.varName(), start);
                BlockFrame body = new BlockFrame(nf.body().statements(), bodyEnv, FrameKind.NUMERIC_FOR);
                body.forVar = nf.varName();
                body.forCurrent = start;
                body.forStop = stop;
                body.forStep = step;
                body.forBodyStatements = nf.body().statements();
                body.parentEnv = env;
                frames.push(body);
            }
        } else if (s instanceof Stat.GenericFor gf) {
            // The iterable is evaluated once, and its entry list is then walked by index across
            // steps.
            pushGenericFor(gf.names(), iteratorEntries(gf, env), 0, gf.body().statements(), env);
        } else if (s instanceof Stat.Do d) {
            frames.push(new BlockFrame(d.body().statements(), new Environment(env), FrameKind.DO));
        } else if (s instanceof Stat.FunctionDecl fd) {
            declareFunctionDecl(fd, env);
        } else if (s instanceof Stat.Return) {
            // Clearing the stack ends the program: the next step finds no frame and marks it
            // finished. Values after a top-level return are not evaluated.
            frames.clear();
        } else if (s instanceof Stat.Break) {
            // unwind to (and through) the nearest enclosing loop frame
            while (!frames.isEmpty()) {
                // Inner IF and DO frames are popped on the way. The loop frame is popped too,
                // which skips onBlockExhausted, so no next iteration is pushed. With no enclosing
                // loop, every frame is popped and the program ends.
                BlockFrame popped = frames.pop();
                if (popped.kind == FrameKind.WHILE || popped.kind == FrameKind.NUMERIC_FOR
                        || popped.kind == FrameKind.GENERIC_FOR) {
                    break;
                }
            }
        }
    }

    /** Pushes the next entry's frame, or does nothing when exhausted. */
    private void pushGenericFor(List<String> names, List<Object[]> entries, int index, List<Stat> body, Environment parentEnv) {
        if (index >= entries.size()) {
            return;
        }
        BlockFrame frame = new BlockFrame(body, genericForEnv(names, entries.get(index), parentEnv), FrameKind.GENERIC_FOR);
        frame.forNames = names;
        frame.forEntries = entries;
        frame.forIndex = index;
        frame.parentEnv = parentEnv;
        frames.push(frame);
    }

    /**
     * Binds the first loop name to entry[0] and the second to entry[1]; ipairs puts the index and
     * the value there. Further names are not declared in this environment.
     */
    private static Environment genericForEnv(List<String> names, Object[] entry, Environment parentEnv) {
        Environment env = new Environment(parentEnv);
        env.declare(names.get(0), entry[0]);
        if (names.size() > 1) {
            env.declare(names.get(1), entry[1]);
        }
        return env;
    }

    private List<Object[]> iteratorEntries(Stat.GenericFor gf, Environment env) {
        // Only a LuaIterator, as returned by pairs and ipairs, is accepted; any other value is an
        // error at the loop's line.
        if (evalExpr(gf.iterable(), env) instanceof LuaIterator iterator) {
            return iterator.entries();
        }
        throw new LuaRuntimeException("for ... in only works with pairs(t) or ipairs(t)", gf.line());
    }

    /** Number of steps to hold a statement-level sleep(...) call, or null if not a sleep call. */
    private Integer trySleepSteps(Expr call, Environment env) {
        // The call is recognised by its syntax alone: a plain variable named sleep as the callee,
        // whatever value that name holds. A call with no argument fails in toNumber as arithmetic
        // on nil.
        if (call instanceof Expr.Call c && c.callee() instanceof Expr.Variable v && v.name().equals(SLEEP_FUNCTION_NAME)) {
            Object arg = c.args().isEmpty() ? null : evalExpr(c.args().get(0), env);
            double ticks = toNumber(arg, c.line());
            // Fractional counts truncate toward zero, so sleep(2.7) holds for 2 steps, and
            // negative counts become 0.
            return Math.max(0, (int) ticks);
        }
        return null;
    }

    private void bindLocal(Stat.LocalDecl ld, Environment env) {
        // All values are evaluated before any name is declared, so local x = x reads the outer x.
        // Missing values give nil, and extra values are evaluated but dropped, so local a, b = 1
        // leaves b nil.
        List<Object> values = new ArrayList<>(ld.values().size());
        for (Expr e : ld.values()) {
            values.add(evalExpr(e, env));
        }
        for (int i = 0; i < ld.names().size(); i++) {
            env.declare(ld.names().get(i), i < values.size() ? values.get(i) : null);
        }
    }

    private void doAssign(Stat.Assign a, Environment env) {
        // Every right-hand value is evaluated before the first target is written, which is what
        // makes a, b = b, a swap.
        List<Object> values = new ArrayList<>(a.values().size());
        for (Expr e : a.values()) {
            values.add(evalExpr(e, env));
        }
        for (int i = 0; i < a.targets().size(); i++) {
            assignTo(a.targets().get(i), i < values.size() ? values.get(i) : null, env);
        }
    }

    private void assignTo(Expr target, Object value, Environment env) {
        if (target instanceof Expr.Variable v) {
            setVariable(v.name(), value, env);
        } else if (target instanceof Expr.Index ix) {
            // The table and key of an indexed target are evaluated only now, after all the
            // right-hand values.
            Object t = evalExpr(ix.target(), env);
            Object key = evalExpr(ix.key(), env);
            if (!(t instanceof LuaTable table)) {
                throw new LuaRuntimeException("attempt to index a " + typeName(t) + " value", ix.line());
            }
            table.set(key, value);
        } else {
            throw new LuaRuntimeException("cannot assign to this expression", target.line());
        }
    }

    private void declareFunctionDecl(Stat.FunctionDecl fd, Environment env) {
        // The local function is bound in env, the same environment its closure captures, so its
        // body can call itself by name.
        if (fd.local()) {
            env.declare(fd.name(), null);
            env.declare(fd.name(), new UserFunction(fd.function().params(), fd.function().body(), env));
        } else {
            // Without local, setVariable sends the function to an existing visible binding of the
            // name, or else to globals.
            setVariable(fd.name(), new UserFunction(fd.function().params(), fd.function().body(), env), env);
        }
    }

    void setVariable(String name, Object value, Environment env) {
        // When env.assign returns false, the name is declared in globals, so a new name assigned
        // inside any block becomes global.
        if (!env.assign(name, value)) {
            globals.declare(name, value);
        }
    }

    // ---------------------------------------------------- synchronous mode
    // Function bodies are not resumable (frames cannot span Java's call
    // stack), so they run to completion in one step -- throttled against
    // SYNC_WORK_LIMIT so one oversized call can't lock the server thread.

    void execBlockSync(Stat.Block block, Environment env) {
        // Each block entry and each statement costs one unit. A while loop with a two-statement
        // body costs three units per pass, so about 33,333 passes use up SYNC_WORK_LIMIT in one
        // step. Expressions and loop conditions are not charged.
        spendSyncWork();
        for (Stat s : block.statements()) {
            spendSyncWork();
            execStatSync(s, env);
        }
    }

    private void spendSyncWork() {
        spendSyncWork(1);
    }

    private void spendSyncWork(int amount) {
        // The error is raised as soon as the running total drops below zero. It passes 0 as its
        // line because the cost is not tied to one statement.
        syncWorkLeft -= amount;
        if (syncWorkLeft < 0) {
            throw new LuaRuntimeException("a function ran too long without finishing (probably a loop that never ends inside a function). Loops that wait should be in the main program, not inside a function", 0);
        }
    }

    private void execStatSync(Stat s, Environment env) {
        // Runs one statement to completion, mirroring dispatch but recursing into blocks instead
        // of pushing frames. Break and return unwind through Java exceptions rather than the frame
        // stack. A sleep call here is an ordinary call, so it reaches the global that raises an
        // error.
        if (s instanceof Stat.LocalDecl ld) {
            bindLocal(ld, env);
        } else if (s instanceof Stat.Assign a) {
            doAssign(a, env);
        } else if (s instanceof Stat.CallStat c) {
            evalExpr(c.call(), env);
        } else if (s instanceof Stat.If ifs) {
            for (int i = 0; i < ifs.conditions().size(); i++) {
                if (truthy(evalExpr(ifs.conditions().get(i), env))) {
                    execBlockSync(ifs.blocks().get(i), new Environment(env));
                    return;
                }
            }
            if (ifs.elseBlock() != null) {
                execBlockSync(ifs.elseBlock(), new Environment(env));
            }
        } else if (s instanceof Stat.While w) {
            // The condition is re-evaluated in env before every pass, and each pass gets a fresh
            // body environment.
            while (truthy(evalExpr(w.condition(), env))) {
                try {
                    execBlockSync(w.body(), new Environment(env));
                } catch (BreakSignal ignored) {
                    break;
                }
            }
        } else if (s instanceof Stat.NumericFor nf) {
            double start = toNumber(evalExpr(nf.start(), env), nf.line());
            double stop = toNumber(evalExpr(nf.stop(), env), nf.line());
            double step = nf.step() != null ? toNumber(evalExpr(nf.step(), env), nf.line()) : 1.0;
            try {
                // Uses the same continuation test as the stepped loop in dispatch and
                // onBlockExhausted, so for i=1,3.5 visits 1, 2 and 3 in both modes. Changing one
                // of them without the other would make functions loop differently from top-level
                // code.
                for (double i = start; step > 0 ? i <= stop : i >= stop; i += step) {
                    Environment bodyEnv = new Environment(env);
                    bodyEnv.declare(nf.varName(), i);
                    execBlockSync(nf.body(), bodyEnv);
                }
            } catch (BreakSignal ignored) {
                // break ends the loop
            }
        } else if (s instanceof Stat.GenericFor gf) {
            try {
                for (Object[] entry : iteratorEntries(gf, env)) {
                    execBlockSync(gf.body(), genericForEnv(gf.names(), entry, env));
                }
            } catch (BreakSignal ignored) {
                // break ends the loop
            }
        } else if (s instanceof Stat.Do d) {
            execBlockSync(d.body(), new Environment(env));
        } else if (s instanceof Stat.FunctionDecl fd) {
            declareFunctionDecl(fd, env);
        } else if (s instanceof Stat.Return r) {
            // Only the first return value is evaluated; ReturnSignal carries it up through the
            // enclosing blocks.
            Object value = r.values().isEmpty() ? null : evalExpr(r.values().get(0), env);
            throw new ReturnSignal(value);
        } else if (s instanceof Stat.Break) {
            // The INSTANCE constant is thrown; the nearest enclosing sync loop catches it and
            // stops.
            throw BreakSignal.INSTANCE;
        }
    }

    // ------------------------------------------------------- expressions

    Object evalExpr(Expr e, Environment env) {
        // Maps expressions to runtime values: nil is null, booleans are Boolean, numbers are
        // Double, text is String, and tables and functions are LuaTable and LuaFunction objects.
        if (e instanceof Expr.Nil) {
            return null;
        } else if (e instanceof Expr.True) {
            return Boolean.TRUE;
        } else if (e instanceof Expr.False) {
            return Boolean.FALSE;
        } else if (e instanceof Expr.Number n) {
            return n.value();
        } else if (e instanceof Expr.Str str) {
            return str.value();
        } else if (e instanceof Expr.Variable v) {
            return env.get(v.name());
        } else if (e instanceof Expr.Index ix) {
            Object t = evalExpr(ix.target(), env);
            Object key = evalExpr(ix.key(), env);
            if (t instanceof LuaTable table) {
                return table.get(key);
            }
            throw new LuaRuntimeException("attempt to index a " + typeName(t) + " value", ix.line());
        } else if (e instanceof Expr.Unary u) {
            return evalUnary(u, env);
        } else if (e instanceof Expr.Binary b) {
            return evalBinary(b, env);
        } else if (e instanceof Expr.And a) {
            // and/or short-circuit and yield one of their operands rather than a boolean. nil or 5
            // gives 5, and false and f() gives false without calling f.
            Object l = evalExpr(a.left(), env);
            return truthy(l) ? evalExpr(a.right(), env) : l;
        } else if (e instanceof Expr.Or o) {
            Object l = evalExpr(o.left(), env);
            return truthy(l) ? l : evalExpr(o.right(), env);
        } else if (e instanceof Expr.Call c) {
            // The callee is evaluated before the arguments, which are evaluated left to right.
            // Only after that is the callee checked to be callable.
            Object callee = evalExpr(c.callee(), env);
            List<Object> args = new ArrayList<>(c.args().size());
            for (Expr a : c.args()) {
                args.add(evalExpr(a, env));
            }
            if (callee instanceof LuaFunction fn) {
                return fn.call(this, args);
            }
            throw new LuaRuntimeException("attempt to call a " + typeName(callee) + " value", c.line());
        } else if (e instanceof Expr.TableConstructor tc) {
            LuaTable t = new LuaTable();
            // Positional fields get keys counted from 1 as doubles, and only positional fields
            // advance the count, so {10, x=1, 20} puts 20 at key 2.
            int arrayIndex = 1;
            for (Expr.Field f : tc.fields()) {
                Object value = evalExpr(f.value(), env);
                if (f.key() == null) {
                    t.set((double) arrayIndex++, value);
                } else {
                    t.set(f.key(), value);
                }
            }
            return t;
        } else if (e instanceof Expr.FunctionBody fb) {
            // A function expression captures the current environment as its closure.
            return new UserFunction(fb.params(), fb.body(), env);
        }
        throw new LuaRuntimeException("unsupported expression", e.line());
    }

    private Object evalUnary(Expr.Unary u, Environment env) {
        Object v = evalExpr(u.operand(), env);
        return switch (u.op()) {
            case "-" -> -toNumber(v, u.line());
            case "not" -> !truthy(v);
            case "#" -> {
                if (v instanceof String s) {
                    // # on text counts UTF-16 chars, as String.length does.
                    yield (double) s.length();
                }
                if (v instanceof LuaTable t) {
                    yield (double) t.length();
                }
                throw new LuaRuntimeException("attempt to get length of a " + typeName(v) + " value", u.line());
            }
            default -> throw new LuaRuntimeException("unknown unary operator '" + u.op() + "'", u.line());
        };
    }

    private Object evalBinary(Expr.Binary b, Environment env) {
        // Both operands are evaluated first, so no binary operator short-circuits. Arithmetic goes
        // through toNumber, which lets numeric strings take part: "10" + 1 gives 11.
        Object l = evalExpr(b.left(), env);
        Object r = evalExpr(b.right(), env);
        int line = b.line();
        return switch (b.op()) {
            case "+" -> toNumber(l, line) + toNumber(r, line);
            case "-" -> toNumber(l, line) - toNumber(r, line);
            case "*" -> toNumber(l, line) * toNumber(r, line);
            case "/" -> toNumber(l, line) / toNumber(r, line);
            case "%" -> {
                double a = toNumber(l, line);
                double m = toNumber(r, line);
                // Floored modulo, so the result takes the sign of the divisor. -5 % 3 gives -5 -
                // floor(-1.67)*3 = -5 + 6 = 1, where Java's % would give -2.
                yield a - Math.floor(a / m) * m;
            }
            case "^" -> Math.pow(toNumber(l, line), toNumber(r, line));
            // Any value can be concatenated through luaToString. 1 .. 2 gives "12" because whole
            // doubles print without .0.
            case ".." -> luaToString(l) + luaToString(r);
            case "==" -> luaEquals(l, r);
            case "~=" -> !luaEquals(l, r);
            case "<" -> compare(l, r, line) < 0;
            case "<=" -> compare(l, r, line) <= 0;
            case ">" -> compare(l, r, line) > 0;
            case ">=" -> compare(l, r, line) >= 0;
            default -> throw new LuaRuntimeException("unknown operator '" + b.op() + "'", line);
        };
    }

    private static int compare(Object l, Object r, int line) {
        // Numbers compare numerically and strings by String.compareTo, which orders by UTF-16 code
        // units. Mixed types, such as 1 < "2", are an error.
        if (l instanceof Double ld && r instanceof Double rd) {
            return Double.compare(ld, rd);
        }
        if (l instanceof String ls && r instanceof String rs) {
            return ls.compareTo(rs);
        }
        throw new LuaRuntimeException("attempt to compare " + typeName(l) + " with " + typeName(r), line);
    }

    private static boolean luaEquals(Object l, Object r) {
        // nil equals only nil. Numbers use == rather than Double.equals, so NaN never equals
        // itself and 0.0 equals -0.0. A number never equals a string: 1 == "1" is false.
        if (l == null || r == null) {
            return l == r;
        }
        if (l instanceof Double ld && r instanceof Double rd) {
            return ld.doubleValue() == rd.doubleValue();
        }
        return l.equals(r); // booleans, Strings, tables/functions by their own equals
    }

    static boolean truthy(Object v) {
        // Only nil and false are falsy; 0 and the empty string count as true.
        if (v == null) {
            return false;
        }
        if (v instanceof Boolean b) {
            return b;
        }
        return true;
    }

    static double toNumber(Object v, int line) {
        // Strings are trimmed and parsed with Double.parseDouble, so " 12 " and "1e3" convert.
        // Text that doesn't parse is an arithmetic error.
        if (v instanceof Double d) {
            return d;
        }
        if (v instanceof String s) {
            try {
                return Double.parseDouble(s.trim());
            } catch (NumberFormatException ex) {
                throw new LuaRuntimeException("attempt to perform arithmetic on a string value", line);
            }
        }
        throw new LuaRuntimeException("attempt to perform arithmetic on a " + typeName(v) + " value", line);
    }

    static String typeName(Object v) {
        // Values of any other Java type, including the LuaIterator that pairs returns and host
        // values that are not numbers, report as userdata.
        if (v == null) {
            return "nil";
        }
        if (v instanceof Boolean) {
            return "boolean";
        }
        if (v instanceof Double) {
            return "number";
        }
        if (v instanceof String) {
            return "string";
        }
        if (v instanceof LuaTable) {
            return "table";
        }
        if (v instanceof LuaFunction) {
            return "function";
        }
        return "userdata";
    }

    static String luaToString(Object v) {
        // Whole numbers below 1e15 in magnitude print without a fraction, so 3.0 gives "3" and
        // -0.0 gives "0". Larger ones keep Java's form, such as 1.0E15, and infinities and NaN
        // print as Infinity and NaN.
        if (v == null) {
            return "nil";
        }
        if (v instanceof Boolean b) {
            return b ? "true" : "false";
        }
        if (v instanceof Double d) {
            if (Double.isInfinite(d) || Double.isNaN(d)) {
                return String.valueOf(d);
            }
            if (d == Math.floor(d) && Math.abs(d) < 1e15) {
                return String.valueOf(d.longValue());
            }
            return String.valueOf(d);
        }
        return v.toString();
    }

    private void appendOutput(String line) {
        // Keeps only the newest MAX_OUTPUT_LINES lines, dropping the oldest from the front.
        outputLog.add(line);
        while (outputLog.size() > MAX_OUTPUT_LINES) {
            outputLog.remove(0);
        }
    }

    // --------------------------------------------------------- globals

    private static Object arg(List<Object> args, int index) {
        // Missing arguments read as nil, so built-ins can ask for any position.
        return index < args.size() ? args.get(index) : null;
    }

    private void installGlobals() {
        // print joins its arguments with tabs and sends the line both to the bounded output log
        // and to the host's log. Built-ins pass 0 as the line in their errors because the calling
        // statement's line isn't available to them.
        globals.declare("print", (LuaFunction) (vm, args) -> {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < args.size(); i++) {
                if (i > 0) {
                    sb.append('\t');
                }
                sb.append(luaToString(args.get(i)));
            }
            String line = sb.toString();
            appendOutput(line);
            host.log(line);
            return null;
        });
        globals.declare("tostring", (LuaFunction) (vm, args) -> luaToString(arg(args, 0)));
        // Unlike toNumber, tonumber returns nil for text that doesn't parse and for values that
        // are not numbers, instead of raising an error.
        globals.declare("tonumber", (LuaFunction) (vm, args) -> {
            Object v = arg(args, 0);
            if (v instanceof Double) {
                return v;
            }
            if (v instanceof String s) {
                try {
                    return Double.parseDouble(s.trim());
                } catch (NumberFormatException ex) {
                    return null;
                }
            }
            return null;
        });
        // Reached only when sleep is not a statement-level call, for example inside a function
        // body or in x = sleep(1). The statement form is handled by trySleepSteps.
        globals.declare(SLEEP_FUNCTION_NAME, (LuaFunction) (vm, args) -> {
            throw new LuaRuntimeException("sleep(...) only works as its own statement, directly inside a while/for/if block at the top level of the program -- not as part of a larger expression, and not inside a function (function calls run to completion in one step and can't be paused)", 0);
        });

        LuaTable mathTable = new LuaTable();
        mathTable.set("floor", (LuaFunction) (vm, args) -> Math.floor(toNumber(arg(args, 0), 0)));
        mathTable.set("ceil", (LuaFunction) (vm, args) -> Math.ceil(toNumber(arg(args, 0), 0)));
        mathTable.set("abs", (LuaFunction) (vm, args) -> Math.abs(toNumber(arg(args, 0), 0)));
        // With no arguments, max and min return 0 instead of failing.
        mathTable.set("max", (LuaFunction) (vm, args) -> {
            return args.stream().mapToDouble(a -> toNumber(a, 0)).max().orElse(0.0);
        });
        mathTable.set("min", (LuaFunction) (vm, args) ->
                args.stream().mapToDouble(a -> toNumber(a, 0)).min().orElse(0.0));
        mathTable.set("sqrt", (LuaFunction) (vm, args) -> Math.sqrt(toNumber(arg(args, 0), 0)));
        mathTable.set("sin", (LuaFunction) (vm, args) -> Math.sin(toNumber(arg(args, 0), 0)));
        mathTable.set("cos", (LuaFunction) (vm, args) -> Math.cos(toNumber(arg(args, 0), 0)));
        // fmod uses Java's %, whose result takes the sign of the dividend: fmod(-5, 3) is -2,
        // while -5 % 3 in a script is 1.
        mathTable.set("fmod", (LuaFunction) (vm, args) ->
                toNumber(arg(args, 0), 0) % toNumber(arg(args, 1), 0));
        mathTable.set("random", (LuaFunction) (vm, args) -> luaRandom(args));
        mathTable.set("pi", Math.PI);
        mathTable.set("huge", Double.POSITIVE_INFINITY);
        globals.declare("math", mathTable);

        globals.declare("type", (LuaFunction) (vm, args) -> typeName(arg(args, 0)));

        globals.declare("pairs", (LuaFunction) (vm, args) -> {
            // The table's size is charged to the step's work budget before its entries are handed
            // over.
            LuaTable table = tableArg(args, 0, "pairs");
            spendSyncWork(table.size());
            return new LuaIterator(table.entries());
        });

        globals.declare("ipairs", (LuaFunction) (vm, args) -> {
            LuaTable table = tableArg(args, 0, "ipairs");
            spendSyncWork(table.size());
            // The list is built here from 1 up to length(), so it reflects the table as it was at
            // the time of the call.
            List<Object[]> entries = new ArrayList<>();
            int length = table.length();
            for (int i = 1; i <= length; i++) {
                entries.add(new Object[] {(double) i, table.get((double) i)});
            }
            return new LuaIterator(entries);
        });

        globals.declare("string", buildStringTable());
        globals.declare("table", buildTableTable());
        globals.declare("plc", buildPlcTable());
    }

    private Object luaRandom(List<Object> args) {
        // With no arguments the result is a double in [0, 1). One argument n gives an integer from
        // 1 to n, and two give one from low to high, with both bounds floored. For random(3, 5)
        // the span is 3: nextDouble()*3 lies in [0, 3) and truncates to 0, 1 or 2, so the result
        // is 3, 4 or 5.
        if (args.isEmpty()) {
            return random.nextDouble();
        }
        long low;
        long high;
        if (args.size() > 1) {
            low = (long) Math.floor(toNumber(arg(args, 0), 0));
            high = (long) Math.floor(toNumber(arg(args, 1), 0));
        } else {
            low = 1;
            high = (long) Math.floor(toNumber(arg(args, 0), 0));
        }
        // random(0) and random(5, 2) have an empty range and fail.
        if (low > high) {
            throw new LuaRuntimeException("math.random: the range is empty", 0);
        }
        return (double) (low + (long) (random.nextDouble() * (high - low + 1)));
    }

    // -------------------------------------------------------- string / table

    private static LuaTable tableArg(List<Object> args, int index, String function) {
        if (arg(args, index) instanceof LuaTable table) {
            return table;
        }
        throw new LuaRuntimeException(function + " needs a table, not a " + typeName(arg(args, index)) + " value", 0);
    }

    private static String stringArg(List<Object> args, int index, String function) {
        // Numbers are accepted as text and converted with luaToString, so string.len(123) is 3.
        Object v = arg(args, index);
        if (v instanceof String || v instanceof Double) {
            return luaToString(v);
        }
        throw new LuaRuntimeException(function + " needs text, not a " + typeName(v) + " value", 0);
    }

    private static double numberOr(List<Object> args, int index, double fallback) {
        // Only an absent or nil argument falls back; any other value must convert through
        // toNumber.
        Object v = arg(args, index);
        return v == null ? fallback : toNumber(v, 0);
    }

    private LuaTable buildStringTable() {
        LuaTable string = new LuaTable();
        string.set("len", (LuaFunction) (vm, args) -> (double) stringArg(args, 0, "string.len").length());
        string.set("upper", (LuaFunction) (vm, args) -> stringArg(args, 0, "string.upper").toUpperCase(Locale.ROOT));
        string.set("lower", (LuaFunction) (vm, args) -> stringArg(args, 0, "string.lower").toLowerCase(Locale.ROOT));
        string.set("sub", (LuaFunction) (vm, args) -> {
            String s = stringArg(args, 0, "string.sub");
            // Positions are 1-based and inclusive, and negatives count from the end; both are then
            // clamped to the string. For s = "hello", sub(s, -3) gives from 3 and to 5, so
            // substring(2, 5) returns "llo". A start past the end gives "".
            int from = Math.max(stringPosition(numberOr(args, 1, 1), s.length()), 1);
            int to = Math.min(stringPosition(numberOr(args, 2, -1), s.length()), s.length());
            return from > to ? "" : s.substring(from - 1, to);
        });
        string.set("find", (LuaFunction) (vm, args) -> {
            String s = stringArg(args, 0, "string.find");
            // Plain substring search from an optional start position. It returns only the 1-based
            // start, so find("hello", "l") gives 3, and it returns nil when the text is absent.
            int from = Math.max(stringPosition(numberOr(args, 2, 1), s.length()), 1);
            int found = s.indexOf(stringArg(args, 1, "string.find"), from - 1);
            return found < 0 ? null : (double) (found + 1);
        });
        string.set("rep", (LuaFunction) (vm, args) -> {
            String s = stringArg(args, 0, "string.rep");
            // A fractional count truncates, and a negative one becomes 0.
            int count = Math.max(0, (int) toNumber(arg(args, 1), 0));
            // The product is computed as a long before repeat allocates anything. A
            // 1,000-character text repeated 66 times, 66,000 characters, is refused.
            if ((long) s.length() * count > MAX_REP_LENGTH) {
                throw new LuaRuntimeException("string.rep: that text would be too long", 0);
            }
            return s.repeat(count);
        });
        string.set("format", (LuaFunction) (vm, args) -> luaFormat(args));
        return string;
    }

    private static int stringPosition(double position, int length) {
        // Truncates toward zero and maps a negative position p to length + p + 1, so -1 is the
        // last character. A position of 0 stays 0 and callers clamp it.
        int p = (int) position;
        return p < 0 ? length + p + 1 : p;
    }

    /** The supported %-directives: %d %i %s %f %e %E %g %G %x %X %o %% with flags/width/precision. */
    private static String luaFormat(List<Object> args) {
        // Walks the format once, copying plain characters and taking one argument per directive,
        // in order.
        String format = stringArg(args, 0, "string.format");
        StringBuilder out = new StringBuilder();
        int nextArg = 1;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c != '%') {
                out.append(c);
                continue;
            }
            int start = i++;
            // Everything between % and the conversion letter becomes spec, which is passed back to
            // String.format as it stands.
            while (i < format.length() && "-+ 0#.123456789".indexOf(format.charAt(i)) >= 0) {
                i++; // flags, width, precision
            }
            if (i >= format.length()) {
                throw new LuaRuntimeException("string.format: incomplete '%' at the end", 0);
            }
            char conversion = format.charAt(i);
            String spec = format.substring(start, i);
            // %% emits a percent sign and takes no argument, even when flags stand between the two
            // signs.
            if (conversion == '%') {
                out.append('%');
                continue;
            }
            // cap widths and precisions so huge values can't blow up String.format
            for (String number : spec.replaceAll("[^0-9]+", " ").trim().split(" ")) {
                // Each run of digits in spec must have at most two digits and be at most
                // MAX_FORMAT_FIELD. %8.3f passes with 8 and 3, while %.150f fails on 150.
                if (number.length() > 2 || (!number.isEmpty() && Integer.parseInt(number) > MAX_FORMAT_FIELD)) {
                    throw new LuaRuntimeException("string.format: '" + spec + conversion + "' is too wide", 0);
                }
            }
            // A missing argument reads as nil, which %s prints as nil and the numeric conversions
            // reject.
            Object value = arg(args, nextArg++);
            try {
                String s = switch (conversion) {
                    // Integer conversions truncate the number to a long, so %d of 3.9 prints 3. %i
                    // is rewritten to Java's d.
                    case 'd', 'i' -> String.format(Locale.ROOT, spec + "d", (long) toNumber(value, 0));
                    case 's' -> String.format(Locale.ROOT, spec + "s", luaToString(value));
                    case 'x', 'o', 'X' -> String.format(Locale.ROOT, spec + conversion, (long) toNumber(value, 0));
                    case 'f', 'e', 'E', 'g', 'G' -> String.format(Locale.ROOT, spec + conversion, toNumber(value, 0));
                    default -> throw new LuaRuntimeException("string.format: unknown '%" + conversion + "'", 0);
                };
                out.append(s);
            } catch (IllegalFormatException ex) {
                throw new LuaRuntimeException("string.format: bad '" + spec + conversion + "'", 0);
            }
        }
        return out.toString();
    }

    private LuaTable buildTableTable() {
        LuaTable table = new LuaTable();
        table.set("insert", (LuaFunction) (vm, args) -> {
            LuaTable t = tableArg(args, 0, "table.insert");
            int length = t.length();
            // The cost is the current length, charged before any shifting.
            spendSyncWork(length);
            // With fewer than three arguments, the value is appended at length + 1. Otherwise,
            // elements from position upward move one place higher, working from the top so nothing
            // is overwritten, and then the value goes in. For t = {a, b, c}, insert(t, 2, x) moves
            // 3 to 4, then 2 to 3, then puts x in slot 2.
            if (args.size() < 3) {
                t.set((double) (length + 1), arg(args, 1));
                return null;
            }
            int position = (int) toNumber(arg(args, 1), 0);
            // Valid positions run from 1 to length + 1; length + 1 is a plain append.
            if (position < 1 || position > length + 1) {
                throw new LuaRuntimeException("table.insert: position " + position + " is out of range", 0);
            }
            for (int i = length; i >= position; i--) {
                t.set((double) (i + 1), t.get((double) i));
            }
            t.set((double) position, arg(args, 2));
            return null;
        });
        table.set("remove", (LuaFunction) (vm, args) -> {
            LuaTable t = tableArg(args, 0, "table.remove");
            int length = t.length();
            spendSyncWork(length);
            // Defaults to the last element. An empty table or an out-of-range position returns nil
            // and leaves the table unchanged.
            int position = (int) numberOr(args, 1, length);
            if (length == 0 || position < 1 || position > length) {
                return null;
            }
            Object removed = t.get((double) position);
            // Later elements move down one place and the old last slot is set to nil, so removing
            // 2 from {a, b, c} leaves {a, c} and returns b.
            for (int i = position; i < length; i++) {
                t.set((double) i, t.get((double) (i + 1)));
            }
            t.set((double) length, null);
            return removed;
        });
        table.set("concat", (LuaFunction) (vm, args) -> {
            LuaTable t = tableArg(args, 0, "table.concat");
            // An absent or nil separator means no separator.
            String separator = arg(args, 1) == null ? "" : stringArg(args, 1, "table.concat");
            int length = t.length();
            spendSyncWork(length);
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i <= length; i++) {
                Object v = t.get((double) i);
                // Only strings and numbers can be joined, and numbers go through luaToString, so
                // {1, 2.5} with ", " gives "1, 2.5".
                if (!(v instanceof String) && !(v instanceof Double)) {
                    throw new LuaRuntimeException("table.concat: entry " + i + " is a " + typeName(v) + " value", 0);
                }
                sb.append(i > 1 ? separator : "").append(luaToString(v));
            }
            return sb.toString();
        });
        return table;
    }

    // -------------------------------------------------------------- plc api

    private LuaTable buildPlcTable() {
        // Each device function reads its device number from its first argument, truncated to int,
        // and passes it to the host. Integer results become Double, and a null Integer becomes
        // nil, because scripts here handle numbers only as Double: an Integer would report as
        // userdata and fail in arithmetic.
        LuaTable inventory = new LuaTable();
        inventory.set("size", (LuaFunction) (vm, args) -> {
            Integer size = host.inventorySize((int) toNumber(arg(args, 0), 0));
            return size == null ? null : (double) size;
        });
        inventory.set("usedSlots", (LuaFunction) (vm, args) ->
                (double) host.inventoryUsedSlots((int) toNumber(arg(args, 0), 0)));
        inventory.set("freeSlots", (LuaFunction) (vm, args) ->
                (double) host.inventoryFreeSlots((int) toNumber(arg(args, 0), 0)));
        inventory.set("list", (LuaFunction) (vm, args) -> {
            LuaTable result = new LuaTable();
            for (Map.Entry<Integer, Map<String, Object>> entry
                    : host.inventoryList((int) toNumber(arg(args, 0), 0)).entrySet()) {
                result.set((double) entry.getKey(), slotToTable(entry.getValue()));
            }
            return result;
        });
        inventory.set("get", (LuaFunction) (vm, args) -> slotToTable(host.inventoryGet(
                (int) toNumber(arg(args, 0), 0), (int) toNumber(arg(args, 1), 0))));
        inventory.set("count", (LuaFunction) (vm, args) -> (double) host.inventoryCount(
                (int) toNumber(arg(args, 0), 0), luaToString(arg(args, 1))));
        inventory.set("findItem", (LuaFunction) (vm, args) -> {
            Integer slot = host.inventoryFindItem((int) toNumber(arg(args, 0), 0), luaToString(arg(args, 1)));
            return slot == null ? null : (double) slot;
        });
        inventory.set("total", (LuaFunction) (vm, args) ->
                (double) host.inventoryTotal((int) toNumber(arg(args, 0), 0)));
        inventory.set("isFull", (LuaFunction) (vm, args) ->
                host.inventoryIsFull((int) toNumber(arg(args, 0), 0)));
        inventory.set("isEmpty", (LuaFunction) (vm, args) ->
                host.inventoryIsEmpty((int) toNumber(arg(args, 0), 0)));
        inventory.set("hasTag", (LuaFunction) (vm, args) -> host.inventoryHasTag(
                (int) toNumber(arg(args, 0), 0), (int) toNumber(arg(args, 1), 0), luaToString(arg(args, 2))));
        inventory.set("filterItem", (LuaFunction) (vm, args) ->
                host.inventoryFilterItem((int) toNumber(arg(args, 0), 0)));
        inventory.set("setFilter", (LuaFunction) (vm, args) -> {
            // A nil item is passed to the host as null; any other value is passed as text.
            Object item = arg(args, 1);
            return host.inventorySetFilter((int) toNumber(arg(args, 0), 0),
                    item == null ? null : luaToString(item));
        });

        LuaTable fluid = new LuaTable();
        fluid.set("tankCount", (LuaFunction) (vm, args) -> {
            Integer count = host.fluidTankCount((int) toNumber(arg(args, 0), 0));
            return count == null ? null : (double) count;
        });
        fluid.set("get", (LuaFunction) (vm, args) -> fluidToTable(host.fluidGet(
                (int) toNumber(arg(args, 0), 0), (int) toNumber(arg(args, 1), 0))));
        fluid.set("amount", (LuaFunction) (vm, args) -> (double) host.fluidAmount(
                (int) toNumber(arg(args, 0), 0), luaToString(arg(args, 1))));
        fluid.set("percent", (LuaFunction) (vm, args) ->
                host.fluidPercent((int) toNumber(arg(args, 0), 0)));

        LuaTable redstone = new LuaTable();
        redstone.set("read", (LuaFunction) (vm, args) ->
                (double) host.redstoneRead((int) toNumber(arg(args, 0), 0)));
        redstone.set("blockPowered", (LuaFunction) (vm, args) ->
                host.redstoneBlockPowered((int) toNumber(arg(args, 0), 0)));
        redstone.set("pulses", (LuaFunction) (vm, args) ->
                (double) host.redstonePulses((int) toNumber(arg(args, 0), 0)));
        redstone.set("comparator", (LuaFunction) (vm, args) ->
                (double) host.redstoneComparator((int) toNumber(arg(args, 0), 0)));
        redstone.set("write", (LuaFunction) (vm, args) -> {
            // The optional third argument is passed as text, or as null when it is absent.
            Object option = arg(args, 2);
            return host.redstoneWrite((int) toNumber(arg(args, 0), 0),
                    (int) toNumber(arg(args, 1), 0), option == null ? null : luaToString(option));
        });

        LuaTable kinetic = new LuaTable();
        kinetic.set("speed", (LuaFunction) (vm, args) ->
                host.kineticSpeed((int) toNumber(arg(args, 0), 0)));
        kinetic.set("stress", (LuaFunction) (vm, args) ->
                host.kineticStress((int) toNumber(arg(args, 0), 0)));
        kinetic.set("stressCapacity", (LuaFunction) (vm, args) ->
                host.kineticStressCapacity((int) toNumber(arg(args, 0), 0)));
        kinetic.set("overstressed", (LuaFunction) (vm, args) ->
                host.kineticOverstressed((int) toNumber(arg(args, 0), 0)));
        kinetic.set("spin", (LuaFunction) (vm, args) ->
                host.kineticSpin((int) toNumber(arg(args, 0), 0)));
        kinetic.set("setSpeed", (LuaFunction) (vm, args) -> {
            Integer applied = host.kineticSetSpeed(
                    (int) toNumber(arg(args, 0), 0), (int) toNumber(arg(args, 1), 0));
            return applied == null ? null : (double) applied;
        });

        LuaTable indicator = new LuaTable();
        indicator.set("write", (LuaFunction) (vm, args) -> {
            host.indicatorWrite((int) toNumber(arg(args, 0), 0), (int) toNumber(arg(args, 1), 0));
            return null;
        });
        indicator.set("read", (LuaFunction) (vm, args) ->
                (double) host.indicatorRead((int) toNumber(arg(args, 0), 0)));

        LuaTable cart = new LuaTable();
        cart.set("present", (LuaFunction) (vm, args) ->
                host.cartPresent((int) toNumber(arg(args, 0), 0)));
        cart.set("type", (LuaFunction) (vm, args) ->
                host.cartType((int) toNumber(arg(args, 0), 0)));
        cart.set("passed", (LuaFunction) (vm, args) ->
                (double) host.cartsPassed((int) toNumber(arg(args, 0), 0)));
        cart.set("direction", (LuaFunction) (vm, args) ->
                host.cartDirection((int) toNumber(arg(args, 0), 0)));
        cart.set("setDirection", (LuaFunction) (vm, args) -> host.cartSetDirection(
                (int) toNumber(arg(args, 0), 0), luaToString(arg(args, 1))));

        LuaTable world = new LuaTable();
        // World queries take no device argument.
        world.set("time", (LuaFunction) (vm, args) -> (double) host.worldTime());
        world.set("isDay", (LuaFunction) (vm, args) -> host.worldIsDay());
        world.set("isRaining", (LuaFunction) (vm, args) -> host.worldIsRaining());
        world.set("isThundering", (LuaFunction) (vm, args) -> host.worldIsThundering());
        world.set("day", (LuaFunction) (vm, args) -> (double) host.worldDay());
        world.set("moonPhase", (LuaFunction) (vm, args) -> (double) host.worldMoonPhase());

        LuaTable block = new LuaTable();
        block.set("id", (LuaFunction) (vm, args) -> host.blockId((int) toNumber(arg(args, 0), 0)));
        block.set("get", (LuaFunction) (vm, args) -> {
            Object value = host.blockProperty((int) toNumber(arg(args, 0), 0), luaToString(arg(args, 1)));
            // Numeric block properties of any Number type become Double so scripts can do
            // arithmetic on them. Other values are passed through unchanged.
            return value instanceof Number number ? number.doubleValue() : value;
        });

        LuaTable energy = new LuaTable();
        energy.set("stored", (LuaFunction) (vm, args) -> {
            Integer stored = host.energyStored((int) toNumber(arg(args, 0), 0));
            return stored == null ? null : (double) stored;
        });
        energy.set("capacity", (LuaFunction) (vm, args) -> {
            Integer capacity = host.energyCapacity((int) toNumber(arg(args, 0), 0));
            return capacity == null ? null : (double) capacity;
        });

        LuaTable create = new LuaTable();
        create.set("heatLevel", (LuaFunction) (vm, args) ->
                host.createHeatLevel((int) toNumber(arg(args, 0), 0)));
        create.set("heldItem", (LuaFunction) (vm, args) -> slotToTable(
                host.createHeldItem((int) toNumber(arg(args, 0), 0))));

        LuaTable memory = new LuaTable();
        memory.set("get", (LuaFunction) (vm, args) -> host.memoryGet(luaToString(arg(args, 0))));
        // The value is handed to the host without conversion.
        memory.set("set", (LuaFunction) (vm, args) -> host.memorySet(luaToString(arg(args, 0)), arg(args, 1)));

        // Scripts reach the sub-tables as plc.world, plc.inventory and so on.
        LuaTable plc = new LuaTable();
        plc.set("world", world);
        plc.set("inventory", inventory);
        plc.set("fluid", fluid);
        plc.set("redstone", redstone);
        plc.set("kinetic", kinetic);
        plc.set("indicator", indicator);
        plc.set("cart", cart);
        plc.set("block", block);
        plc.set("energy", energy);
        plc.set("create", create);
        plc.set("memory", memory);
        plc.set("isConnected", (LuaFunction) (vm, args) ->
                host.deviceConnected((int) toNumber(arg(args, 0), 0)));
        // stepCount has already been incremented for the current step, so a call in the first step
        // reads 1.
        plc.set("ticks", (LuaFunction) (vm, args) -> (double) stepCount);
        return plc;
    }

    private static Object slotToTable(Map<String, Object> slot) {
        // Turns a host slot map with item and count keys into a table, converting the Integer
        // count to a double. A null slot gives nil.
        if (slot == null) {
            return null;
        }
        LuaTable table = new LuaTable();
        table.set("item", slot.get("item"));
        table.set("count", (double) (Integer) slot.get("count"));
        return table;
    }

    private static Object fluidToTable(Map<String, Object> tank) {
        // Does the same conversion for a tank map with fluid, amount and capacity keys.
        if (tank == null) {
            return null;
        }
        LuaTable table = new LuaTable();
        table.set("fluid", tank.get("fluid"));
        table.set("amount", (double) (Integer) tank.get("amount"));
        table.set("capacity", (double) (Integer) tank.get("capacity"));
        return table;
    }
}
