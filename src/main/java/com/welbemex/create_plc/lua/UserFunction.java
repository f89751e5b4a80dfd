/*
 * Runs a Lua-defined function by binding arguments in a child of the captured environment and
 * executing the body synchronously through the VM; a return arrives as a caught ReturnSignal.
 */
package com.welbemex.create_plc.lua;

import com.welbemex.create_plc.lua.ast.Stat;

import java.util.List;

/** A function defined in Lua ({@code function(...) ... end}), carrying its closure environment. */
final class UserFunction implements LuaFunction {
    private final List<String> params;
    private final Stat.Block body;
    private final Environment closureEnv;

    UserFunction(List<String> params, Stat.Block body, Environment closureEnv) {
        this.params = params;
        this.body = body;
        this.closureEnv = closureEnv;
    }

    @Override
    public Object call(LuaVM vm, List<Object> args) {
        // A fresh child environment per call keeps each invocation's parameters separate while
        // closure variables stay visible.
        Environment env = new Environment(closureEnv);
        for (int i = 0; i < params.size(); i++) {
            // Missing arguments are bound as null; extra arguments are ignored.
            env.declare(params.get(i), i < args.size() ? args.get(i) : null);
        }
        try {
            vm.execBlockSync(body, env);
            // Falling off the end of the body without a return yields null.
            return null;
        } catch (ReturnSignal signal) {
            return signal.value;
        }
    }

    @Override
    public String toString() {
        return "function: 0x" + Integer.toHexString(System.identityHashCode(this));
    }
}
