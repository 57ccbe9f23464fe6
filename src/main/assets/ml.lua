--VERSION 2
--VERSION CV 274
-- The effects script that io.zentevan.ipvm.Ipvm runs, in its plainest form: the engine's stand-in
-- (stubs/native/ipvm_standin.c) does the image work itself, so these entry points hold no logic.
ml = {}
function ml.test() end
function ml.resizeAndTrimFile() end
function ml.watermark() end
