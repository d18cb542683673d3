/*
 * Decodes a binary vector image into arrays of paths, paints, gradients, matrices and rects plus
 * an ordered list of canvas command records that a drawable later replays. The whole stream is
 * read into memory first, then parsed as a header of ten big-endian ints (array sizes and the
 * intrinsic width and height) followed by records that each begin with a type byte. Records refer
 * to earlier ones by array index, so a path or paint must be created before later actions on it,
 * and gradients must be decoded before a paint selects them. Parse time is reported to the
 * performance core.
 */
package com.allatra.ui.drawables.vector;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import com.allatra.commons.CommonsCoreKt;
import com.allatra.commons.utils.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

public class CommandBatch {
    /**
     * Filled by canvas matrix records in the order they appear; matrixIndex is the next free slot.
     */
    public Matrix[] matrixArguments = null;
    public Paint[] paints = null;
    public ScalablePath[] paths = null;
    /**
     * Command records in stream order; commandIndex is the next free slot, and entries past the
     * last decoded record stay null.
     */
    public VectorCommand[] commands = null;
    /**
     * Filled by canvas layer records; a slot holds null when all four floats of its record were
     * zero.
     */
    public RectF[] rectFs = null;
    private LinearGradient[] linearGradients = null;
    private RadialGradient[] radialGradients = null;
    private int matrixIndex;
    private int commandIndex = 0;
    private int rectIndex = 0;
    private int width;
    private int height;
    /**
     * Taken from available() at construction and used both as the buffer size and as the loop
     * bound for record parsing.
     */
    private long actualFileSize = 0;

    public CommandBatch(InputStream in) {
        try {
            // The count from available() is treated as the whole stream length; if it throws, the
            // size stays 0, the buffer is empty and the first header read fails.
            actualFileSize = in.available();
        } catch (IOException e) {
            e.printStackTrace();
        }
        long t1 = System.nanoTime();
        preload(in);
        long dur = System.nanoTime() - t1;
        CommonsCoreKt.getPerformanceCore().onStat(6, dur);
    }

    public CommandBatch(File file) throws FileNotFoundException {
        this(new FileInputStream(file));
    }

    public void preload(InputStream dis) {
        // The stream is copied into one array so decoding works from memory; a size above
        // Integer.MAX_VALUE would be truncated by the cast.
        byte[] buffer = new byte[(int) actualFileSize];
        try {
            DataInputStream dataInputStream = new DataInputStream(dis);
            // readFully throws EOFException if the stream ends early; that is only printed, so
            // unread bytes of the buffer stay zero and parsing still runs over the whole buffer.
            dataInputStream.readFully(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The caller's stream is always closed here, whether or not reading succeeded.
            IOUtils.closeQuietly(dis);
        }
        Timber.d("Buffer size is %sB", buffer.length);
        ByteArrayInputStream in = new ByteArrayInputStream(buffer);
        DataInputStream din = new DataInputStream(in);
        try {
            // Header ints in order: matrix count, command count, an ignored int, paint count, path
            // count, linear gradient count, radial gradient count, rect count, width, height.
            matrixArguments = new Matrix[din.readInt()];
            commands = new VectorCommand[din.readInt()];

            // unused header field
            din.readInt();

            paints = new Paint[din.readInt()];
            paths = new ScalablePath[din.readInt()];
            linearGradients = new LinearGradient[din.readInt()];
            radialGradients = new RadialGradient[din.readInt()];
            rectFs = new RectF[din.readInt()];
            width = din.readInt();
            height = din.readInt();
            Timber.d("CommandBatch createBitmap size(%s x %s)", width, height);
            // header is ten ints
            int offset = 40;
            // offset mirrors the bytes consumed, so the loop runs while more than one byte remains
            // unread; for example a 41-byte input stops right after the header with no records.
            for (; offset < actualFileSize - 1; ) {
                final byte commandType = din.readByte();
                offset += 1;

                // Path record: path index int, action byte, then an action-specific payload; any
                // action other than 1 needs the path already created by action 1, or a
                // NullPointerException escapes the constructor.
                if (commandType == 52) {
                    // path action
                    final int index = din.readInt();
                    offset += 4;
                    final byte action = din.readByte();
                    offset += 1;
                    // Action 1 allocates the path with the capacity given in the stream.
                    if (action == 1) {
                        int capacity = din.readInt();
                        offset += 4;
                        paths[index] = new ScalablePath(capacity);
                    } else if (action == 6) {
                        // Action 6 has no payload and always selects EVEN_ODD.
                        Path.FillType type = Path.FillType.EVEN_ODD;
                        paths[index].setFillType(type);
                    } else if (action == 7) {
                        float x = din.readFloat();
                        float y = din.readFloat();
                        offset += 8;
                        paths[index].moveTo(x, y);
                    } else if (action == 8) {
                        float x1 = din.readFloat();
                        float y1 = din.readFloat();
                        float x2 = din.readFloat();
                        float y2 = din.readFloat();
                        offset += 16;
                        paths[index].quadTo(x1, y1, x2, y2);
                    } else if (action == 9) {
                        float x = din.readFloat();
                        float y = din.readFloat();
                        offset += 8;
                        paths[index].lineTo(x, y);
                    } else if (action == 11) {
                        float x1 = din.readFloat();
                        float y1 = din.readFloat();
                        float x2 = din.readFloat();
                        float y2 = din.readFloat();
                        float x3 = din.readFloat();
                        float y3 = din.readFloat();
                        offset += 24;
                        paths[index].cubicTo(x1, y1, x2, y2, x3, y3);
                    } else if (action == 13) {
                        paths[index].close();
                    } else {
                        // An unknown action consumes only the index and action bytes.
                        continue;
                    }

                } else if (commandType == 51) {
                    // paint action
                    final int index = din.readInt();
                    offset += 4;
                    final byte action = din.readByte();
                    offset += 1;
                    // Action 1 creates a paint: -1 means a default Paint, any other value copies
                    // an earlier paint, which must already exist at that index.
                    if (action == 1) {
                        int index_prototype = din.readInt();
                        offset += 4;
                        if (index_prototype == -1) {
                            paints[index] = new Paint();
                        } else {
                            paints[index] = new Paint(paints[index_prototype]);
                        }
                    } else if (action == 10) {
                        // Replaces all flag bits at once rather than adding to them.
                        int flags = din.readInt();
                        offset += 4;
                        paints[index].setFlags(flags);
                    } else if (action == 11) {
                        float width = din.readFloat();
                        offset += 4;
                        paints[index].setStrokeWidth(width);
                    } else if (action == 12) {
                        byte value = din.readByte();
                        offset += 1;
                        // Any cap byte other than 100 or 101 gives SQUARE.
                        paints[index].setStrokeCap(value == 100 ? Paint.Cap.BUTT : value == 101 ? Paint.Cap.ROUND : Paint.Cap.SQUARE);
                    } else if (action == 13) {
                        byte value = din.readByte();
                        offset += 1;
                        // Any join byte other than 103 or 104 gives ROUND.
                        paints[index].setStrokeJoin(value == 103 ? Paint.Join.BEVEL : value == 104 ? Paint.Join.MITER : Paint.Join.ROUND);
                    } else if (action == 14) {
                        float miter = din.readFloat();
                        offset += 4;
                        paints[index].setStrokeMiter(miter);
                    } else if (action == 15) {
                        float size = din.readFloat();
                        offset += 4;
                        paints[index].setTextSize(size);
                    } else if (action == 16) {
                        int color = din.readInt();
                        offset += 4;
                        paints[index].setColor(color);
                    } else if (action == 17) {
                        int value = din.readInt();
                        offset += 4;
                        // The radial gradient must have been decoded by an earlier type 54 record;
                        // an empty slot passes null, which removes the paint's shader.
                        paints[index].setShader(radialGradients[value]);
                    } else if (action == 18) {
                        byte value = din.readByte();
                        offset += 1;
                        // Any style byte other than 106 or 107 gives FILL_AND_STROKE.
                        paints[index].setStyle(value == 106 ? Paint.Style.STROKE : value == 107 ? Paint.Style.FILL : Paint.Style.FILL_AND_STROKE);
                    } else if (action == 19) {
                        int value = din.readInt();
                        offset += 4;
                        // Same rule as action 17, but reading from the linear gradient array.
                        paints[index].setShader(linearGradients[value]);
                    }
                } else if (commandType == 50) {
                    // canvas action
                    int arg0Index = din.readInt();
                    offset += 4;
                    byte action = din.readByte();
                    offset += 1;
                    // Each canvas action becomes a VectorCommand whose method number and argument
                    // indexes the drawable's render switch interprets; the first int of every
                    // canvas record is stored as the first argument index.
                    if (action == 2) {
                        VectorCommand command = new VectorCommand();
                        command.method = 1;

                        command.argumentsIndexes = new int[]{arg0Index};
                        commands[commandIndex++] = command;
                    } else if (action == 3) {
                        // No payload beyond the leading int; method 2 is replayed as a restore.
                        VectorCommand command = new VectorCommand();
                        command.method = 2;

                        command.argumentsIndexes = new int[]{arg0Index};
                        commands[commandIndex++] = command;
                    } else if (action == 4) {
                        // Method 3 is a path draw: render takes the path from the second index and
                        // the paint from the third.
                        int arg1Index = din.readInt();
                        int arg2Index = din.readInt();
                        offset += 8;
                        VectorCommand command = new VectorCommand();
                        command.method = 3;

                        command.argumentsIndexes = new int[]{arg0Index, arg1Index, arg2Index};
                        commands[commandIndex++] = command;
                    } else if (action == 5) {
                        // Nine floats fill the matrix in the row-major order that Matrix.setValues
                        // expects.
                        float f1 = din.readFloat();
                        float f2 = din.readFloat();
                        float f3 = din.readFloat();
                        float f4 = din.readFloat();
                        float f5 = din.readFloat();
                        float f6 = din.readFloat();
                        float f7 = din.readFloat();
                        float f8 = din.readFloat();
                        float f9 = din.readFloat();
                        offset += 36;
                        Matrix matrix = new Matrix();
                        float[] mv = new float[]{f1, f2, f3, f4, f5, f6, f7, f8, f9};
                        matrix.setValues(mv);
                        VectorCommand command = new VectorCommand();
                        command.method = 4;
                        // The matrix is stored in its own array and the command keeps only its
                        // slot, which render uses to look up the matrix in the rendering data.
                        matrixArguments[matrixIndex] = matrix;
                        command.argumentsIndexes = new int[]{arg0Index, matrixIndex};
                        matrixIndex++;
                        commands[commandIndex++] = command;

                    } else if (action == 6) {

                        // Method 5 carries two indexes; render replays it as a plain save.
                        int arg1Index = din.readInt();
                        offset += 4;
                        VectorCommand command = new VectorCommand();
                        command.method = 5;
                        command.argumentsIndexes = new int[]{arg0Index, arg1Index};
                        commands[commandIndex++] = command;
                    } else if (action == 7) {
                        float f1 = din.readFloat();
                        float f2 = din.readFloat();
                        float f3 = din.readFloat();
                        float f4 = din.readFloat();
                        int arg0 = din.readInt();
                        int arg1 = din.readInt();
                        offset += 24;
                        // Floats are read as bottom, left, top, right, so the values 10, 0, 0, 20
                        // give RectF(0, 0, 20, 10); four zeros store null instead of a rect.
                        RectF rect = (f1 == f2 && f2 == f3 && f4 == f3 && f1 == 0) ? null : new RectF(f2, f3, f4, f1);
                        rectFs[rectIndex] = rect;
                        VectorCommand command = new VectorCommand();
                        command.method = 6;
                        // The two trailing ints are kept after the rect slot; render passes the
                        // third argument as the layer alpha's save flags position.
                        command.argumentsIndexes = new int[]{arg0Index, rectIndex, arg0, arg1};
                        commands[commandIndex++] = command;

                        // The rect index advances even when null is stored, so slots stay aligned
                        // with layer records.
                        rectIndex++;
                    } else if (action == 8) {

                        // Method 7 carries two indexes; render has no case for it, so it draws
                        // nothing.
                        int arg1Index = din.readInt();
                        offset += 4;

                        VectorCommand command = new VectorCommand();
                        command.method = 7;
                        command.argumentsIndexes = new int[]{arg0Index, arg1Index};
                        commands[commandIndex++] = command;
                    }
                } else if (commandType == 53) {
                    // linear gradient
                    int index = din.readInt();
                    offset += 4;
                    byte type = din.readByte();
                    offset += 1;


                    // Type 1 builds the gradient: start x, start y, end x, end y, colors,
                    // positions and a tile byte where 1 is CLAMP, 2 is MIRROR and anything else is
                    // REPEAT. With two colors and no positions the record takes 39 bytes including
                    // its type byte.
                    if (type == 1) {
                        float arg0 = din.readFloat();
                        float arg1 = din.readFloat();
                        float arg2 = din.readFloat();
                        float arg3 = din.readFloat();
                        offset += 16;
                        int cLength = din.readInt();
                        offset += 4;
                        // Colors and positions are each length-prefixed. No positions spread the
                        // colors evenly; otherwise the two lengths must be equal, or the
                        // LinearGradient constructor throws IllegalArgumentException, which is not
                        // caught here.
                        int[] cArg = new int[cLength];
                        for (int i = 0; i < cLength; i++) {
                            int x = din.readInt();
                            cArg[i] = x;
                            offset += 4;
                        }

                        int pLength = din.readInt();
                        offset += 4;
                        float[] pArg = new float[pLength];
                        for (int i = 0; i < pLength; i++) {
                            float x = din.readFloat();
                            pArg[i] = x;
                            offset += 4;
                        }

                        byte tile = din.readByte();
                        offset += 1;

                        linearGradients[index] = new LinearGradient(arg0, arg1, arg2, arg3, cArg, pLength == 0 ? null : pArg, tile == 1 ? Shader.TileMode.CLAMP : tile == 2 ? Shader.TileMode.MIRROR : Shader.TileMode.REPEAT);

                    } else {
                        // Any other type reads nine floats as a local matrix for a gradient that
                        // an earlier type 1 record must already have created at this index.
                        Matrix matrix = new Matrix();
                        float[] mv = new float[]{din.readFloat(), din.readFloat(), din.readFloat(), din.readFloat(), din.readFloat(), din.readFloat(), din.readFloat(), din.readFloat(), din.readFloat()};
                        offset += 36;
                        matrix.setValues(mv);
                        linearGradients[index].setLocalMatrix(matrix);
                    }
                } else if (commandType == 54) {
                    // radial gradient
                    int index = din.readInt();
                    offset += 4;
                    byte type = din.readByte();
                    offset += 1;

                    // Type 1 reads center x, center y and radius, then the same length-prefixed
                    // colors, positions and tile byte as a linear gradient.
                    if (type == 1) {
                        float arg0 = din.readFloat();
                        float arg1 = din.readFloat();
                        float arg2 = din.readFloat();
                        offset += 12;
                        int cLength = din.readInt();
                        offset += 4;
                        // As with linear gradients, color and position lengths must match unless
                        // there are no positions.
                        int[] cArg = new int[cLength];

                        for (int i = 0; i < cLength; i++) {
                            cArg[i] = din.readInt();
                            offset += 4;
                        }

                        int pLength = din.readInt();
                        offset += 4;
                        float[] pArg = new float[pLength];
                        for (int i = 0; i < pLength; i++) {
                            pArg[i] = din.readFloat();
                            offset += 4;
                        }

                        byte tile = din.readByte();
                        offset += 1;

                        radialGradients[index] = new RadialGradient(arg0, arg1, arg2, cArg, pLength == 0 ? null : pArg, tile == 1 ? Shader.TileMode.CLAMP : tile == 2 ? Shader.TileMode.MIRROR : Shader.TileMode.REPEAT);
                    } else {
                        // Other types set a local matrix on an existing radial gradient, so a type
                        // 1 record for this index must come first.
                        Matrix matrix = new Matrix();

                        float[] mv = new float[]{din.readFloat(), din.readFloat(), din.readFloat(), din.readFloat(), din.readFloat(), din.readFloat(), din.readFloat(), din.readFloat(), din.readFloat()};
                        offset += 36;

                        matrix.setValues(mv);
                        radialGradients[index].setLocalMatrix(matrix);
                    }
                }
            }
        } catch (IOException e) {
            // Only IOExceptions, including EOFException on a short buffer, are caught and printed;
            // arrays keep whatever was decoded before the failure.
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(din);
        }
    }

    /**
     * Width and height come from the header and stay 0 if the header could not be read.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
