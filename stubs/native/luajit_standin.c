/*
 * Stand-in for LuaJIT (libluajit), which io.zentevan.ipvm.Ipvm loads before its engine on non-x86
 * devices. The engine's stand-in (ipvm_standin.c) runs no Lua, so this library holds nothing; it
 * is built only so that Ipvm's System.loadLibrary("luajit") finds a library.
 */
void luajit_standin(void) {
}
