/**
 * Converts signed 8-bit sample data from one rate to another with a windowed-sinc filter. It also
 * holds static helpers for an image tag and for client state. The constructor reduces the two
 * rates and stores them in inputRatio and outputRatio, each multiplied by a fixed constant. It
 * then builds one 14-tap, 16.16 fixed-point kernel per input phase. When the rates are equal,
 * kernels stays null and every instance method returns its input unchanged. resample scatters each
 * input byte through the kernel of its current phase, and the count methods repeat its ratio
 * arithmetic, so the two must change together.
 */
public class SincResampler {
   public static final int LIMIT_LOW = 180;
   /**
    * These have the same values as the literals 7, 14 and 6 used in the kernel construction and
    * the length arithmetic below, which use the literals directly.
    */
   static final int HALF_WIDTH = 7;
   static final int KERNEL_TAPS = 14;
   static final int HALF_KERNEL = 6;

   public static final int LIMIT_HIGH = 192;
    static BufferedConnection cacheHolder;

    /**
     * Each ratio in use is its field times the multiplier written beside it, the same in every
     * method; the long product keeps length*ratio from wrapping before the division. Each byte
     * adds byte*kernel into 14 accumulators starting at offset, and then the phase advances.
     * Example with effective ratios in=2, out=3: sample 0 sits at offset 0, phase 0, and tmp=3
     * gives offset 1, phase 1; sample 1 gives tmp=4, offset 3, phase 0.
     */
    byte[] resample(byte[] data) {
        if(kernels != null) {
            final int newSize = 14 + (int) ((long)(this.outputRatio * -1603818743) * (data.length) / (this.inputRatio * -1935300629));
            final int[] output = new int[newSize];
            int offset = 0;
            int n = 0;
            for (int i = 0; i < data.length; ++i) {
                final byte b = data[i];
                int[] table = this.kernels[n];
                for (int j = 0; j < 14; ++j) {
                    output[j + offset] += b * table[j];
                }

                // The quotient of tmp by the input ratio is the number of output slots to advance,
                // and the remainder is the next phase, which picks the kernel row.
                int tmp = n + this.outputRatio * -1603818743;
                offset += tmp / (-1935300629 * this.inputRatio);
                n = tmp - (inputRatio * -1935300629) * ((tmp) / (inputRatio * -1935300629));
            }

            data = new byte[newSize];
            for (int i = 0; i < newSize; ++i) {
                // + binds before >>, so this is (sum+32768)>>16, which rounds the 16.16 sum to the
                // nearest integer: 98304 gives 2, and -100000 gives -2 because the shift rounds
                // down; results outside -128..127 then saturate.
                int val = 32768 + output[i] >> 16;
                if (val < -128) {
                    data[i] = -128;
                }else if (val > 127) {
                    data[i] = 127;
                }else {
                    data[i] = (byte) val;
                }
            }
        }

        return data;
    }


    /**
     * Performs the same resampling as resample. When kernels is set and validate is at or below
     * the threshold, it throws IllegalStateException before doing any work. Any RuntimeException
     * is rethrown as the result of ResourceIndex.wrapException with a method label.
     */
    byte[] resampleChecked(byte[] data, int validate) {
        try {
            if(kernels != null) {
                if (validate <= 1404489519) throw new IllegalStateException();
                final int newSize = 14 + (int) ((long)(this.outputRatio * -1603818743) * (data.length) / (this.inputRatio * -1935300629));
                final int[] output = new int[newSize];
                int offset = 0;
                int n = 0;
                for (int i = 0; i < data.length; ++i) {

                    if (validate <= 1404489519) throw new IllegalStateException();

                    final byte b = data[i];

                    int[] table = this.kernels[n];
                    for (int j = 0; j < 14; ++j) {
                        if (validate <= 1404489519) throw new IllegalStateException();

                        output[j + offset] += b * table[j];
                    }
                    int tmp = n + this.outputRatio * -1603818743;

                    offset += tmp / (-1935300629 * this.inputRatio);
                    n = tmp - this.inputRatio * -1935300629 * (tmp / (-1935300629 * this.inputRatio));
                }
                data = new byte[newSize];

                // round and clamp to the byte range
                for (int i = 0; i < newSize; ++i) {
                    int val = 32768 + output[i] >> 16;
                    if (val < -128) {
                        if (validate <= 1404489519) throw new IllegalStateException();

                        data[i] = -128;
                    } else if (val > 127) {
                        if (validate <= 1404489519) throw new IllegalStateException();

                        data[i] = 127;
                    } else {
                        data[i] = (byte) val;
                    }
                }
            }
            return data;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "bu.x(" + ')');
        }
    }

    /**
     * Scales a count by the effective output/input ratio, truncating the result; e.g. ratios 3/2
     * turn 5 into 7. With kernels set, a validate at or above the threshold throws first; equal
     * rates return the count unchanged.
     */
    int scaleSampleCount(int samples, int validate) {
        try {
            if (null != this.kernels) {
                if (validate >= -583025811) throw new IllegalStateException();

                samples = (int) ((long)(outputRatio * -1603818743) * (samples) / (-1935300629 * inputRatio));
            }
            return samples;
        }catch(RuntimeException e) {
            throw ResourceIndex.wrapException(e, "bu.p(" + ')');
        }
    }


    /**
     * Returns the scaled count plus 6, whereas resample allocates the scaled length plus 14: 5
     * samples at ratios 3/2 give 13 here and a 21-byte array there.
     */
    int paddedSampleCount(int data_length) {
        if(kernels != null) {
            data_length = 6 + (int) ((long)(this.outputRatio * -1603818743) * (data_length) / (this.inputRatio * -1935300629));
        }
        return data_length;
    }


    int paddedSampleCountChecked(int data_len, int validate) {
        try {
            if(kernels != null) {
                data_len = 6 + (int) ((long)(this.outputRatio * -1603818743) * (data_len) / (this.inputRatio * -1935300629));
            }
            return data_len;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "bu.k(" + ')');
        }
    }


    /**
     * Equal rates return at once and leave kernels null. Otherwise both rates are divided by the
     * result of MathUtil.gcd, and the reduced input rate becomes the number of kernel rows.
     */
    public SincResampler(int curr_ms, int destMs) {
        try {
            if (destMs == curr_ms)  return;

            final int divisor = MathUtil.gcd(curr_ms, destMs, 1824314402);

            int divCurr = curr_ms / divisor;
            int divMs = destMs / divisor;

            this.inputRatio = divCurr * 1023756483;
            this.outputRatio = -75541703 * divMs;

            // one windowed sinc kernel per input phase
            this.kernels = new int[divCurr][14];
            for (int i = 0; i < divCurr; ++i) {
                int[] row = this.kernels[i];


                // The centre m lies between 6 and 7. Taps from floor(m-6) to ceil(m+7), clamped to
                // 0..14, are filled, and the rest stay 0. With divCurr=2, phase 0 (m=6) fills taps
                // 0..12 and phase 1 (m=6.5) fills taps 0..13.
                double m = 6.0 + (double) i / divCurr;
                int k;
                k = (int) Math.floor(m - 7 + 1);

                if (k < 0) {
                    k = 0;
                }
                int j = (int) Math.ceil(m + 7);
                if (j > 14) {
                    j = 14;
                }


                // The gain is divMs/divCurr. With 1/2, tap 6 of phase 0 has d=0, so the sinc
                // factor is skipped, the window is 1, and the stored value is
                // floor(32768+0.5)=32768.
                double ms = (double) divMs / divCurr;
                for (; k < j; ++k) {
                    double d = 3.141592653589793 * (k - m);

                    double val = ms;
                    if (d < -0.0001 || d > 0.0001) {
                        val *= Math.sin(d) / d;
                    }
                    // Applies a raised-cosine window, 0.54+0.46*cos of the scaled distance, then
                    // converts to 16.16 fixed point rounded half up.
                    row[k] = (int) Math.floor(65536d * (val * (0.54d + 0.46d * Math.cos((k - m) * 0.2243994752564138d))) + 0.5d);
                }
            }
            return;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "bu.<init>(" + ')');
        }
    }


    int scaleSampleCountDown(int data_len) {
        if (null != this.kernels) {
            data_len = (int) ((long)(outputRatio * -1603818743) * (data_len) / (-1935300629 * inputRatio));
        }
        return data_len;
    }


    int scaleSampleCountUp(int data_len) {
        if (null != this.kernels) {
            data_len = (int) ((long)(outputRatio * -1603818743) * (data_len) / (-1935300629 * inputRatio));
        }
        return data_len;
    }

    int paddedSampleCountB(int replacement_len) {
        if(kernels != null) {
            replacement_len = 6 + (int) ((long)(this.outputRatio * -1603818743) * replacement_len / (this.inputRatio * (-1935300629)));
        }
        return replacement_len;
    }

    int paddedSampleCountC(int len) {
        if(kernels != null) {
            len = 6 + (int) ((long)(this.outputRatio * -1603818743) * (len) / (this.inputRatio * -1935300629));
        }
        return len;
    }

    int inputRatio;
    int outputRatio;


    int[][] kernels;

    /**
     * Returns "<img=" + index + ">", e.g. "<img=5>" for 5.
     */
    static String formatImageTag(int index, int validate) {
        try {
            return "<img=" + index + ">";
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "bu.x(" + ')');
        }
    }

    /**
     * Clears three static references held on AppCanvas, Clock and GameCanvas.
     */
    protected static final void resetCaches(int validate) {
        try {
            AppCanvas.font = null;
            Clock.image = null;
            GameCanvas.fontMetrics = null;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "bu.nv(" + ')');
        }
    }

    /**
     * Unlinks the loader first, so it is detached even when nothing is released. With unload set
     * and a loaded group, it calls host.clearGroup, clears the definitions whose scaled typeId is
     * not 2, drops the group's array when none remain, and marks the group not loaded. Afterwards
     * it passes the group to ModelDefinition.removeByKey, marks the key's definition dirty, resets
     * the client's pending flag and counter, recomputes intersections, and plays a sound for any
     * active group.
     */
    static final void resetClientState(SceneObjectLoader loader, boolean unload, int validate) {
        try {
            int groupId = 107908481 * loader.pending;
            int key = (int)loader.key;
            loader.unlink();
            if(unload) {
                if(validate <= 813315195) {
                    return;
                }
                if(groupId == -1) {
                    if(validate <= 813315195) {
                        throw new IllegalStateException();
                    }
                } else if(!AppCanvas.loadedGroups[groupId]) {
                    if(validate <= 813315195) {
                        throw new IllegalStateException();
                    }
                } else {
                    GameCanvas.host.clearGroup(groupId, (short)449);
                    if(SceneObjectDef.definitionsByIndex[groupId] == null) {
                        if(validate <= 813315195) {
                            throw new IllegalStateException();
                        }
                    } else {
                        // This stays true only when every slot was null or has been cleared; a
                        // single entry of type 2 keeps the array.
                        boolean allRemoved = true;
                        for(int index = 0; index < SceneObjectDef.definitionsByIndex[groupId].length; ++index) {
                            if(validate <= 813315195) {
                                return;
                            }
                            if(null != SceneObjectDef.definitionsByIndex[groupId][index]) {
                                if(validate <= 813315195) {
                                    return;
                                }
                                if(-1319674721 * SceneObjectDef.definitionsByIndex[groupId][index].typeId != 2) {
                                    if(validate <= 813315195) {
                                        return;
                                    }
                                    SceneObjectDef.definitionsByIndex[groupId][index] = null;
                                } else {
                                    allRemoved = false;
                                }
                            }
                        }
                        if(allRemoved) {
                            if(validate <= 813315195) {
                                throw new IllegalStateException();
                            }
                            SceneObjectDef.definitionsByIndex[groupId] = null;
                        }

                        AppCanvas.loadedGroups[groupId] = false;
                    }
                }
            }

            ModelDefinition.removeByKey(groupId,2122220058);
            SceneObjectDef definition = SceneObjectDef.getDefinition(key);
            if(definition != null) {
                if(validate <= 813315195) {
                    throw new IllegalStateException();
                }
                Bzip2State.markDirty(definition, (byte) 0);
            }

            client.pendingUpdate = false;
            client.updateCounter = 0;
            ScriptRunner.markIntersections(client.menuX * 1685966149, 1661464889 * ModelLoader.loadCount, -1323973067 * MenuState.menuWidth, SequenceState.sequence * -412451773, (byte)-22);
            if(client.activeGroupId * 1999755827 != -1) {
                if(validate <= 813315195) {
                    throw new IllegalStateException();
                }
                TextFormat.playSound(1999755827 * client.activeGroupId, 1, 1731526530);
            }

        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "bu.cx(" + ')');
        }
    }

}
