/*
 * Parses a binary drawing script into arrays of Android paths, paints, gradients, matrices and
 * rectangles, plus an ordered list of canvas commands, and later replays those commands onto a
 * Canvas. The constructor reads the whole stream into memory and runs preload. preload reads a
 * header of allocation counts and the drawing size, then walks tagged records: some create or
 * change paths, paints and gradients at once, and others become Command entries that point into
 * the arrays by index. createRenderer wraps the parsed batch, either sharing its paints or copying
 * them with colors swapped by a ColorReplacer, and render runs the commands in stored order. A
 * parse error is printed and ends parsing, leaving what was built up to that point.
 */
package com.allatra.libui.drawables.vector;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import com.allatra.commons.LibCommonsCore;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public class CommandBatch {
    /**
     * Filled in order through matrixIndex by concat records, not by a key read from the stream.
     */
    private Matrix[] matrixArguments;
    private Paint[] paints;
    private Path[] paths;
    private LinearGradient[] linearGradients;
    private RadialGradient[] radialGradients;
    /**
     * Filled in stream order by addCommand; slots after the last stored command stay null.
     */
    private Command[] commands;
    private RectF[] rectFs;

    /**
     * Width and height of the drawing in its own units, from the header; the drawable divides its
     * bounds by them to get its scale.
     */
    private int width;
    private int height;

    /**
     * Next free slot in commands, matrixArguments and rectFs; these counters only grow.
     */
    private int commandIndex = 0;
    private int matrixIndex = 0;
    private int rectIndex = 0;

    /**
     * Byte count reported by available() when the stream is first seen; it sizes the read buffer
     * and bounds the parse loop and every size check.
     */
    private long actualFileSize = 0;

    /**
     * Parses synchronously and reports the elapsed nanoseconds to the performance core under stat
     * id 6. The caller's stream is not closed here. The arrays start as null, so they stay null if
     * the header cannot be read.
     */
    public CommandBatch(InputStream inputStream) {
        matrixArguments = null;
        paints = null;
        paths = null;
        linearGradients = null;
        radialGradients = null;
        commands = null;
        rectFs = null;

        try {
            // available() is taken as the full length; if it throws, the size stays 0, the buffer
            // is empty and the first header read fails.
            actualFileSize = inputStream.available();
        } catch (IOException e) {
            e.printStackTrace();
        }

        long startTime = System.nanoTime();
        try {
            preload(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        long endTime = System.nanoTime();
        long calculateTime = endTime - startTime;
        LibCommonsCore.getPerformanceCore().onStat(
                6,
                calculateTime
        );
    }

    /**
     * Goes through the private constructor so that the stream opened here is closed after parsing.
     */
    public CommandBatch(File file) throws FileNotFoundException {
        this(new FileInputStream(file), true);
    }

    /**
     * Only streams this class opened itself are closed; a stream passed to the public constructor
     * stays open for its owner.
     */
    private CommandBatch(InputStream inputStream, boolean closeStream) {
        this(inputStream);
        if (closeStream) {
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Copies actualFileSize bytes into a buffer and decodes everything from that buffer, so
     * actualFileSize must hold the stream length before the call, as the constructor ensures.
     */
    public void preload(InputStream inputStream) throws IOException {
        byte[] data = new byte[(int) actualFileSize];

        DataInputStream dis = new DataInputStream(inputStream);
        try {
            // If fewer bytes arrive, readFully throws and the error is only printed; the unread
            // tail of the buffer stays zero and is still parsed.
            dis.readFully(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Timber.d("Buffer size is %sB", data.length);
        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        DataInputStream dataInputStream = new DataInputStream(stream);

        try {
            // Header: ten ints (40 bytes)
            int alloc_matrix_argument = dataInputStream.readInt();
            // Number of Command slots; addCommand throws once this many commands have been stored.
            int count = dataInputStream.readInt();
            dataInputStream.readInt(); // unused header field
            int alloc_paint = dataInputStream.readInt();
            int alloc_path = dataInputStream.readInt();
            int alloc_linear_gradient = dataInputStream.readInt();
            int alloc_radial_gradient = dataInputStream.readInt();
            int alloc_rect = dataInputStream.readInt();

            // Each count must lie between 0 and the file size in bytes, so a corrupt header cannot
            // ask for a huge array; a 2,000-byte file accepts counts up to 2,000.
            matrixArguments = new Matrix[checkSize(alloc_matrix_argument, actualFileSize)];
            commands = new Command[checkSize(count, actualFileSize)];
            paints = new Paint[checkSize(alloc_paint, actualFileSize)];
            paths = new Path[checkSize(alloc_path, actualFileSize)];
            linearGradients = new LinearGradient[checkSize(alloc_linear_gradient, actualFileSize)];
            radialGradients = new RadialGradient[checkSize(alloc_radial_gradient, actualFileSize)];
            rectFs = new RectF[checkSize(alloc_rect, actualFileSize)];
            // Width and height are the ninth and tenth header ints, read after the arrays are
            // allocated.
            width = dataInputStream.readInt();
            height = dataInputStream.readInt();
            Timber.d("CommandBatch createBitmap size(%s x %s)", width, height);

            // Starts after the 40 header bytes. readedCount tracks bytes consumed so the loop
            // knows when the buffer is used up, so every read below must add its size or the loop
            // bound and the gradient size limits go out of step.
            int readedCount = 40;
            final long streamSize = actualFileSize;
            // Runs while readedCount is below size minus one; with 100 bytes it stops once 99 are
            // read. A tag that matches no branch consumes only its own byte.
            while (readedCount < streamSize - 1) {
                byte commandType = dataInputStream.readByte();
                readedCount += 1;
                // Type 52 records act on paths right away: a path key, a subtype byte, then the
                // operands for that subtype.
                if (commandType == 52) {
                    int key = dataInputStream.readInt();
                    readedCount += 4;
                    byte type = dataInputStream.readByte();
                    readedCount += 1;
                    // Subtype 1 creates the path at key: a source of -1 gives an empty path, and
                    // any other source copies the path stored at that index.
                    if (type == 1) {
                        int source = dataInputStream.readInt();
                        readedCount += 4;
                        if (source == -1) {
                            // PATH CTOR WITHOUT ARGUMENTS
                            this.paths[checkIndex(key, this.paths.length)] = new Path();
                        } else {
                            //PATH CTOR COPYING ANOTHER PATH
                            this.paths[checkIndex(key, this.paths.length)] = new Path(this.paths[checkIndex(source, this.paths.length)]);
                        }
                    } else {
                        // The remaining subtypes use at(), so they throw and end parsing if no
                        // path was created at key. Subtype 6 takes no operands and always sets
                        // EVEN_ODD.
                        if (type == 6) {
                            //setFillType
                            at(this.paths, key).setFillType(Path.FillType.EVEN_ODD);
                        } else {
                            if (type == 7) {
                                float x = dataInputStream.readFloat();
                                float y = dataInputStream.readFloat();
                                readedCount += 8;
                                at(this.paths, key).moveTo(x, y);
                            } else {
                                if (type == 8) {
                                    //quadTo
                                    final float x1 = dataInputStream.readFloat();
                                    final float y1 = dataInputStream.readFloat();
                                    final float x2 = dataInputStream.readFloat();
                                    final float y2 = dataInputStream.readFloat();
                                    readedCount += 16;
                                    at(this.paths, key).quadTo(x1, y1, x2, y2);
                                } else {
                                    if (type == 9) {
                                        //lineTo
                                        final float endX = dataInputStream.readFloat();
                                        final float endY = dataInputStream.readFloat();
                                        readedCount += 8;
                                        at(this.paths, key).lineTo(endX, endY);
                                    } else {
                                        if (type == 11) {
                                            //cubicTo
                                            final float x1 = dataInputStream.readFloat();
                                            final float y1 = dataInputStream.readFloat();
                                            final float x2 = dataInputStream.readFloat();
                                            final float y2 = dataInputStream.readFloat();
                                            final float x3 = dataInputStream.readFloat();
                                            final float y3 = dataInputStream.readFloat();
                                            readedCount += 24;
                                            at(this.paths, key).cubicTo(x1, y1, x2, y2, x3, y3);
                                        } else {
                                            // Subtypes not listed read nothing more after the
                                            // subtype byte.
                                            if (type == 13) {
                                                //close
                                                at(this.paths, key).close();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Type 51 records configure paints with the same layout: key, subtype byte,
                    // operands.
                    if (commandType == 51) {
                        final int key2 = dataInputStream.readInt();
                        readedCount += 4;
                        final byte type2 = dataInputStream.readByte();
                        readedCount += 1;
                        if (type2 == 1) {
                            final int source2 = dataInputStream.readInt();
                            readedCount += 4;
                            if (source2 == -1) {
                                // Create new paint
                                this.paints[checkIndex(key2, this.paints.length)] = new Paint();
                            } else {
                                //PAINT Ctor
                                this.paints[checkIndex(key2, this.paints.length)] = new Paint(at(this.paints, source2));
                            }
                        } else if (type2 == 10) {
                            //setFlags
                            final int flags = dataInputStream.readInt();
                            readedCount += 4;
                            at(this.paints, key2).setFlags(flags);
                        } else if (type2 == 11) {
                            //setStrokeWidth
                            final float width = dataInputStream.readFloat();
                            readedCount += 4;
                            at(this.paints, key2).setStrokeWidth(width);
                        } else if (type2 == 12) {
                            //setStrokeCap
                            byte cap = dataInputStream.readByte();
                            readedCount += 1;
                            // Any cap byte other than 100 or 101 gives SQUARE.
                            at(this.paints, key2).setStrokeCap(cap == 100 ? Paint.Cap.BUTT :
                                    cap == 101 ? Paint.Cap.ROUND : Paint.Cap.SQUARE);
                        } else if (type2 == 13) {
                            //setStrokeJoin
                            byte join = dataInputStream.readByte();
                            readedCount += 1;
                            // Any join byte other than 103 or 104 gives ROUND.
                            at(this.paints, key2).setStrokeJoin(join == 103 ? Paint.Join.BEVEL :
                                    join == 104 ? Paint.Join.MITER : Paint.Join.ROUND);
                        } else if (type2 == 14) {
                            //setStrokeMiter
                            final float miter = dataInputStream.readFloat();
                            readedCount += 4;
                            at(this.paints, key2).setStrokeMiter(miter);
                        } else if (type2 == 15) {
                            //setTextSize
                            final float textSize = dataInputStream.readFloat();
                            readedCount += 4;
                            at(this.paints, key2).setTextSize(textSize);
                        } else if (type2 == 16) {
                            //setColor
                            final int color = dataInputStream.readInt();
                            readedCount += 4;
                            at(this.paints, key2).setColor(color);
                        } else if (type2 == 17) {
                            //setShader(radial_gradient)
                            final int shader = dataInputStream.readInt();
                            readedCount += 4;
                            // Attaches the gradient object itself, which is still null if no type
                            // 54 record has filled that slot; later type 54 matrix records change
                            // this same shader.
                            at(this.paints, key2).setShader(this.radialGradients[checkIndex(shader, this.radialGradients.length)]);
                        } else if (type2 == 18) {
                            //setStyle
                            byte style = dataInputStream.readByte();
                            readedCount += 1;
                            // Any style byte other than 106 or 107 gives FILL_AND_STROKE.
                            at(this.paints, key2).setStyle(style == 106 ? Paint.Style.STROKE :
                                    style == 107 ? Paint.Style.FILL : Paint.Style.FILL_AND_STROKE);
                        } else if (type2 == 19) {
                            //setShader(linear_gradient)
                            final int shader2 = dataInputStream.readInt();
                            readedCount += 4;
                            at(this.paints, key2).setShader(this.linearGradients[checkIndex(shader2, this.linearGradients.length)]);
                        }
                    } else if (commandType == 50) {
                        final int key3 = dataInputStream.readInt();
                        readedCount += 4;
                        final byte type3 = dataInputStream.readByte();
                        readedCount += 1;
                        if (type3 == 2) {
                            //save
                            Command command = new Command();
                            command.method = 1;
                            command.argumentsIndexes = new int[]{key3};
                            addCommand(command);
                        } else {
                            if (type3 == 3) {
                                //restore
                                Command command = new Command();
                                command.method = 2;
                                command.argumentsIndexes = new int[]{key3};
                                addCommand(command);
                            } else {
                                if (type3 == 4) {
                                    //drawPath
                                    final int source3 = dataInputStream.readInt();
                                    final int paint = dataInputStream.readInt();
                                    readedCount += 8;
                                    Command command = new Command();
                                    command.method = 3;
                                    command.argumentsIndexes = new int[]{key3, source3, paint};
                                    addCommand(command);
                                } else {
                                    if (type3 == 5) {
                                        // concat
                                        final float mValues0 = dataInputStream.readFloat();
                                        final float mValues1 = dataInputStream.readFloat();
                                        final float mValues2 = dataInputStream.readFloat();
                                        final float mValues3 = dataInputStream.readFloat();
                                        final float mValues4 = dataInputStream.readFloat();
                                        final float mValues5 = dataInputStream.readFloat();
                                        final float mValues6 = dataInputStream.readFloat();
                                        final float mValues7 = dataInputStream.readFloat();
                                        final float mValues8 = dataInputStream.readFloat();
                                        readedCount += 36;
                                        Matrix matrix = new Matrix();
                                        matrix.setValues(new float[]{mValues0, mValues1, mValues2, mValues3, mValues4,
                                                mValues5, mValues6, mValues7, mValues8});
                                        Command command = new Command();
                                        command.method = 4;
                                        this.matrixArguments[checkIndex(matrixIndex, this.matrixArguments.length)] = matrix;
                                        command.argumentsIndexes = new int[]{key3, matrixIndex++};
                                        addCommand(command);
                                    } else if (type3 == 6) {
                                        // Stores one int; render treats method 5 as a plain
                                        // canvas.save.
                                        final int mBitmap = dataInputStream.readInt();
                                        readedCount += 4;
                                        Command command = new Command();
                                        command.method = 5;
                                        command.argumentsIndexes = new int[]{key3, mBitmap};
                                        addCommand(command);
                                    } else if (type3 == 7) {
                                        //saveLayerAlpha
                                        final float left = dataInputStream.readFloat();
                                        final float top = dataInputStream.readFloat();
                                        final float right = dataInputStream.readFloat();
                                        final float bottom = dataInputStream.readFloat();
                                        final int saveFlags = dataInputStream.readInt();
                                        final int paint2 = dataInputStream.readInt();
                                        readedCount += 24;
                                        RectF rect = null;
                                        // Only an all-zero rectangle is stored as null, and
                                        // Canvas.saveLayerAlpha with null bounds covers the whole
                                        // canvas.
                                        if (left != right || right != bottom || top != bottom || left != 0.0f) {
                                            rect = new RectF(left, top, right, bottom);
                                        }
                                        // Rectangles are stored in order like matrices, through
                                        // rectIndex.
                                        this.rectFs[checkIndex(this.rectIndex, this.rectFs.length)] = rect;
                                        Command command = new Command();
                                        command.method = 6;
                                        command.argumentsIndexes = new int[]{key3, this.rectIndex++, saveFlags, paint2};
                                        addCommand(command);
                                    } else if (type3 == 8) {
                                        // Stored as method 7, for which render has no branch, so
                                        // it has no effect on drawing.
                                        final int mPath = dataInputStream.readInt();
                                        readedCount += 4;
                                        Command command = new Command();
                                        command.method = 7;
                                        command.argumentsIndexes = new int[]{key3, mPath};
                                        addCommand(command);
                                    }
                                }
                            }
                        }
                    } else if (commandType == 53) {
                        // Type 53 records handle linear gradients: subtype 1 builds one at
                        // shaderKey, and any other subtype reads a 3x3 local matrix for an
                        // existing one.
                        final int shaderKey = dataInputStream.readInt();
                        readedCount += 4;
                        final byte shaderType = dataInputStream.readByte();
                        readedCount += 1;
                        if (shaderType == 1) {
                            final float x0 = dataInputStream.readFloat();
                            final float y0 = dataInputStream.readFloat();
                            final float x1 = dataInputStream.readFloat();
                            final float y1 = dataInputStream.readFloat();
                            readedCount += 16;

                            int colorsLength = dataInputStream.readInt();
                            // Each color takes four bytes, so the count is limited to the
                            // remaining bytes divided by 4; with a 1,000-byte file and 120 bytes
                            // read, up to 220 colors are accepted.
                            int[] colors = new int[checkSize(colorsLength, (actualFileSize - readedCount) / 4)];
                            readedCount += 4;

                            for (int i = 0; i < colorsLength; i++) {
                                colors[i] = dataInputStream.readInt();
                                readedCount += 4;
                            }

                            int positionsLength = dataInputStream.readInt();
                            // The same remaining-bytes limit applies to positions, now computed
                            // after the colors have been counted.
                            float[] positions = new float[checkSize(positionsLength, (actualFileSize - readedCount) / 4)];
                            readedCount += 4;

                            for (int i = 0; i < positionsLength; i++) {
                                positions[i] = dataInputStream.readFloat();
                                readedCount += 4;
                            }

                            // Tile byte 1 gives CLAMP, 2 gives MIRROR, and anything else gives
                            // REPEAT.
                            byte tileMode = dataInputStream.readByte();
                            readedCount += 1;
                            // Zero positions pass null, which spreads the colors evenly. A new
                            // gradient replaces the slot's object, so paints already holding the
                            // old one keep it.
                            this.linearGradients[checkIndex(shaderKey, this.linearGradients.length)] = new LinearGradient(x0, y0, x1, y1, colors, positionsLength == 0 ? null : positions,
                                    tileMode == 1 ? Shader.TileMode.CLAMP :
                                            tileMode == 2 ? Shader.TileMode.MIRROR : Shader.TileMode.REPEAT);

                        } else {
                            // The nine values go to setLocalMatrix through at(), so the gradient
                            // must have been created earlier in the stream.
                            final float mValues02 = dataInputStream.readFloat();
                            final float mValues3 = dataInputStream.readFloat();
                            final float mValues4 = dataInputStream.readFloat();
                            final float mValues5 = dataInputStream.readFloat();
                            final float mValues6 = dataInputStream.readFloat();
                            final float mValues7 = dataInputStream.readFloat();
                            final float mValues8 = dataInputStream.readFloat();
                            final float mValues9 = dataInputStream.readFloat();
                            final float mValues10 = dataInputStream.readFloat();
                            readedCount += 36;

                            Matrix matrix2 = new Matrix();
                            matrix2.setValues(new float[]{mValues02, mValues3, mValues4, mValues5, mValues6, mValues7, mValues8, mValues9, mValues10});
                            at(this.linearGradients, shaderKey).setLocalMatrix(matrix2);
                        }
                    } else if (commandType == 54) {
                        // Type 54 mirrors type 53 for radial gradients, with center x, center y
                        // and radius in place of the two end points.
                        final int shaderKey = dataInputStream.readInt();
                        readedCount += 4;
                        final byte shaderType = dataInputStream.readByte();
                        readedCount += 1;
                        if (shaderType == 1) {
                            final float x4 = dataInputStream.readFloat();
                            final float y4 = dataInputStream.readFloat();
                            final float radius = dataInputStream.readFloat();
                            readedCount += 12;

                            int colorsLength = dataInputStream.readInt();
                            int[] colors = new int[checkSize(colorsLength, (actualFileSize - readedCount) / 4)];
                            readedCount += 4;

                            for (int i = 0; i < colorsLength; i++) {
                                colors[i] = dataInputStream.readInt();
                                readedCount += 4;
                            }

                            int positionsLength = dataInputStream.readInt();
                            float[] positions = new float[checkSize(positionsLength, (actualFileSize - readedCount) / 4)];
                            readedCount += 4;

                            for (int i = 0; i < positionsLength; i++) {
                                positions[i] = dataInputStream.readFloat();
                                readedCount += 4;
                            }

                            byte tileMode = dataInputStream.readByte();
                            readedCount += 1;
                            this.radialGradients[checkIndex(shaderKey, this.radialGradients.length)] = new RadialGradient(x4, y4, radius, colors, positionsLength == 0 ? null : positions,
                                    tileMode == 1 ? Shader.TileMode.CLAMP :
                                            tileMode == 2 ? Shader.TileMode.MIRROR : Shader.TileMode.REPEAT);

                        } else {
                            final float mValues02 = dataInputStream.readFloat();
                            final float mValues3 = dataInputStream.readFloat();
                            final float mValues4 = dataInputStream.readFloat();
                            final float mValues5 = dataInputStream.readFloat();
                            final float mValues6 = dataInputStream.readFloat();
                            final float mValues7 = dataInputStream.readFloat();
                            final float mValues8 = dataInputStream.readFloat();
                            final float mValues9 = dataInputStream.readFloat();
                            final float mValues10 = dataInputStream.readFloat();
                            readedCount += 36;

                            Matrix matrix2 = new Matrix();
                            matrix2.setValues(new float[]{mValues02, mValues3, mValues4, mValues5, mValues6, mValues7, mValues8, mValues9, mValues10});
                            // The local matrix changes the shader object that any paint from a
                            // type 51 subtype 17 record already references.
                            at(this.radialGradients, shaderKey).setLocalMatrix(matrix2);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // A read past the buffer end or a failed index or size check lands here: parsing
            // stops, records already applied remain, and the exception is only printed.
            e.printStackTrace();
        } finally {
            // Closes the reader over the in-memory buffer; the caller's stream is handled by the
            // constructors.
            IOUtils.closeQuietly(dataInputStream);
        }
    }

    /**
     * Throws once commandIndex reaches the header's command count, so the stream cannot store more
     * commands than it announced.
     */
    private void addCommand(Command command) throws IOException {
        checkIndex(commandIndex, commands.length);
        commands[commandIndex++] = command;
    }

    /**
     * Returns the index unchanged so it can be used inline as a subscript; an out-of-range value
     * becomes an IOException that preload's catch handles.
     */
    private static int checkIndex(int index, int length) throws IOException {
        if (index < 0 || index >= length) {
            throw new IOException("Index " + index + " out of range " + length);
        }
        return index;
    }

    /**
     * Used by records that change an existing object: it fails both for an out-of-range index and
     * for a slot that no create record has filled.
     */
    private static <T> T at(T[] array, int index) throws IOException {
        T value = array[checkIndex(index, array.length)];
        if (value == null) {
            throw new IOException("No element at index " + index);
        }
        return value;
    }

    /**
     * Accepts 0 through limit inclusive; zero yields an empty array.
     */
    private static int checkSize(int size, long limit) throws IOException {
        if (size < 0 || size > limit) {
            throw new IOException("Invalid size " + size);
        }
        return size;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Each call builds a new renderer. With a replacer, the renderer gets its own paint copies, so
     * renderers with different color maps can share one batch.
     */
    public CommandBatchRenderer createRenderer(ColorReplacer replacer) {
        return new CommandBatchRenderer(this, replacer);
    }

    public CommandBatchRenderer createRenderer() {
        return createRenderer(null);
    }

    /**
     * Replays a parsed batch onto a canvas using either the batch's own paints or recolored
     * copies.
     */
    public static class CommandBatchRenderer {
        private Paint[] paints;
        private final CommandBatch batch;
        private Paint renderPaint;

        /**
         * Without a replacer, the batch's paint array is used directly, so every such renderer
         * shares it. With one, each non-null paint is copied and only its solid color is remapped;
         * shaders are kept on the copy, so gradient colors are unchanged.
         */
        CommandBatchRenderer(CommandBatch batch, ColorReplacer colorReplacer) {
            renderPaint = null;
            paints = null;
            if (colorReplacer == null) {
                this.paints = batch.paints;
            } else {
                this.paints = new Paint[batch.paints.length];
                for (int i = 0; i < paints.length; i++) {
                    Paint sourcePaint;
                    sourcePaint = batch.paints[i];
                    if (sourcePaint == null) continue;
                    Paint paint = new Paint(sourcePaint);
                    paints[i] = paint;
                    paint.setColor(colorReplacer.getReplacedColor(sourcePaint.getColor()));
                }
            }
            this.batch = batch;
        }

        public void render(Canvas canvas) {
            render(canvas, null);
        }

        /**
         * The path and paint for each draw are looked up by the indices saved during parsing. Any
         * exception, such as from an out-of-range index or an empty commands slot, stops the
         * replay and logs the total and the position reached; draws made before that stay on the
         * canvas.
         */
        public void render(Canvas canvas, final ColorFilter colorFilter) {
            int i = 0;
            try {
                for (Command command : batch.commands) {
                    if (command.method == 1) {
                        canvas.save();
                    } else if (command.method == 4) {
                        canvas.concat(this.batch.matrixArguments[command.argumentsIndexes[1]]);
                    } else if (command.method == 3) {
                        this.renderPaint = this.paints[command.argumentsIndexes[2]];
                        // The filter is set only for this draw and cleared right after, so shared
                        // paints do not keep it between calls or renderers.
                        renderPaint.setColorFilter(colorFilter);
                        canvas.drawPath(this.batch.paths[command.argumentsIndexes[1]], this.renderPaint);
                        renderPaint.setColorFilter(null);
                    } else if (command.method == 2) {
                        canvas.restore();
                    } else if (command.method == 5) {
                        canvas.save();
                    } else if (command.method == 6) {
                        // The bounds come from the stored rectangle, which is null for an all-zero
                        // rectangle.
                        canvas.saveLayerAlpha(this.batch.rectFs[command.argumentsIndexes[1]], command.argumentsIndexes[2], command.argumentsIndexes[3]);
                    }
                    // Counts completed commands so the log in the catch shows where replay
                    // stopped.
                    i++;
                }
            } catch (Exception e) {
                Timber.e("All together - %s, crashed on %s", this.batch.commands.length, i);
            }
        }

        public int getBatchWidth() {
            return batch.getWidth();
        }

        public int getBatchHeight() {
            return batch.getHeight();
        }
    }

    /**
     * Record of one canvas call from parsing: method picks the branch in render, and
     * argumentsIndexes holds its operands, mostly indices into the batch's arrays.
     */
    private class Command {
        int[] argumentsIndexes;
        byte method;
    }
}
