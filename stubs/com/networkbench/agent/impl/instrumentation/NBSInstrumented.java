/*
 * Stand-in for the NetworkBench (Tingyun) monitoring SDK's
 * com.networkbench.agent.impl.instrumentation.NBSInstrumented (the SDK can't be had here):
 * the mark its build plugin puts on instrumented classes; nothing reads it.
 */
package com.networkbench.agent.impl.instrumentation;

public @interface NBSInstrumented {
}
