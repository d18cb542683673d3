/*
 * Reads a binary drawing script into memory, turns it into indexed tables of Android paints,
 * paths, gradients, matrices and layer rectangles plus an ordered list of canvas commands, and
 * replays those commands onto a Canvas. The constructor reads the whole stream into a byte array
 * sized from available(). preload then walks a header of ten ints, followed by tagged records,
 * until its byte counter nears that size. Records refer to table slots by integer index, so a slot
 * must be filled before a record or a drawn command uses it. CommandBatchRenderer shares the
 * parsed tables and, given a ColorReplacer, draws with recoloured copies of the paints.
 */
package com.allatra.drawing.platformapi.drawingapi;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;

import com.allatra.commons.utils.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CommandBatch implements ImageResource {
    public boolean binary = true;
    /**
     * After preload this wraps the in-memory byte buffer rather than the caller's stream, and it
     * is closed once all records parse.
     */
    public DataInputStream dis;
    public int height;
    public int width;
    /**
     * Tables filled by preload and indexed by the integer ids inside records; each is sized from a
     * header count, and slots that no record fills stay null.
     */
    private Matrix[] matrixArguments = null;
    /**
     * Next free slot in matrixArguments; each Concat record takes one slot in arrival order.
     */
    private int matrixIndex;
    private Paint[] paints = null;
    private Path[] paths = null;
    private LinearGradient[] linearGradients = null;
    private RadialGradient[] radialGradients = null;
    private Command[] commands = null;
    private RectF[] rectFs = null;
    /**
     * Next free slot in commands; a record beyond the header's command count throws and ends
     * parsing at that record.
     */
    private int commandIndex = 0;
    private boolean loaded = false;
    /**
     * Next free slot in rectFs, advanced once per SaveLayerAlpha record.
     */
    private int rectIndex = 0;
    /**
     * Byte total reported by available() when the constructor ran; it sizes the read buffer and
     * bounds the record loop.
     */
    private long actualFileSize = 0;

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public CommandBatch(InputStream stream) {
        try {
            // available() is taken before anything is read so the figure covers the whole stream;
            // if it throws the size stays 0, the buffer is empty and the first header read inside
            // preload throws.
            actualFileSize = stream.available();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Parsing errors are printed and swallowed, so construction always completes, possibly
        // with partly filled or null tables.
        long time = System.currentTimeMillis();
        try {
            preload(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (DrawingAPI.LOGGING == DrawingAPI.LOG.INFO || DrawingAPI.LOGGING == DrawingAPI.LOG.VERBOSE) {
            Log.i("CommandBatch", "Time:" + (System.currentTimeMillis() - time));
        }
    }

    public CommandBatch(File file) throws FileNotFoundException {
        // The FileInputStream goes to preload, which hands it to IOUtils.closeQuietly after
        // reading.
        this(new FileInputStream(file));
    }

    /**
     * Depends on actualFileSize from the constructor: the buffer is that many bytes, and if the
     * stream holds fewer, readFully throws, the error is printed and the unread tail of the buffer
     * stays zero.
     */
    public void preload(InputStream is) throws IOException {
        long time = System.currentTimeMillis();

        // Byte widths that keep position in step with what dis consumes; every read needs a
        // matching increment or the loop end test drifts from the real offset.
        int int_size_bytes = 4;
        byte byte_size_bytes = 1;
        byte float_size_bytes = 4;

        int position = 0;
        int size_bytes = (int) actualFileSize;

        // A size of 0 gives an empty buffer, so the first header read below throws and nothing is
        // parsed.
        byte[] buffer = new byte[size_bytes];
        try {
            dis = new DataInputStream(is);
            dis.readFully(buffer);

        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
            // The source stream is handed over whatever the read's outcome; everything below works
            // on the in-memory copy.
            IOUtils.closeQuietly(is);

        }


        if (DrawingAPI.LOGGING == DrawingAPI.LOG.INFO || DrawingAPI.LOGGING == DrawingAPI.LOG.VERBOSE) {
            Log.i("CommandBatch", "Buffer size is " + buffer.length);
        }

        // ByteArrayInputStream.available() returns exactly the bytes left, which readCount uses to
        // reject counts the remaining data could not hold.
        ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
        dis = new DataInputStream(bais);

        try {
            // Header layout, ten big-endian ints: matrix count, command count, one ignored int,
            // then counts for paints, paths, linear gradients, radial gradients and rects, then
            // width and height. Each count goes through readCount with element size 1, so it may
            // not exceed the bytes still unread.
            matrixArguments = new Matrix[readCount(dis, 1)];
            commands = new Command[readCount(dis, 1)];
            // header value that is skipped
            dis.readInt();
            position += 3 * int_size_bytes;

            paints = new Paint[readCount(dis, 1)];
            paths = new Path[readCount(dis, 1)];
            linearGradients = new LinearGradient[readCount(dis, 1)];
            radialGradients = new RadialGradient[readCount(dis, 1)];
            rectFs = new RectF[readCount(dis, 1)];

            position += 5 * int_size_bytes;

            width = dis.readInt();
            // Width and height are only stored and reported through getWidth and getHeight;
            // parsing does not use them.
            height = dis.readInt();

            if (DrawingAPI.LOGGING == DrawingAPI.LOG.INFO || DrawingAPI.LOGGING == DrawingAPI.LOG.VERBOSE) {
                Log.d("Allatra", "CommandBatch createBitmap width: " + width + " height: " + height);
            }
            int subtype;
            // position is now 3*4 + 5*4 + 2*4 = 40, the offset of the first record.
            position += 2 * int_size_bytes;
            // Stops once at most one byte is left: for a 1000-byte buffer the loop runs while
            // position < 999. Each record is a type byte, an int id and a subtype byte, then a
            // subtype-specific payload. An unknown type byte consumes only itself, and an unknown
            // subtype consumes no payload, so the next byte is read as a new type.
            while (position < actualFileSize - 1) {
                byte type = dis.readByte();
                position += byte_size_bytes;
                if (type == 0x32) { // commands
                    // For command records the id is kept as argumentsIndexes[0], which render does
                    // not read; the method code set below is what render dispatches on.
                    int icon = dis.readInt();
                    position += int_size_bytes;
                    subtype = dis.readByte();
                    position += byte_size_bytes;
                    // Save and Restore carry no payload, so each record is 6 bytes.
                    if (subtype == 0x02) { // Save()
                        Command currentCommand = new Command();
                        currentCommand.method = 1;
                        currentCommand.argumentsIndexes = new int[]{icon};
                        commands[commandIndex++] = currentCommand;
                    } else if (subtype == 0x03) { // Restore()
                        Command currentCommand = new Command();
                        currentCommand.method = 2;
                        currentCommand.argumentsIndexes = new int[]{icon};
                        commands[commandIndex++] = currentCommand;
                    } else if (subtype == 0x04) { // DrawPath()
                        // Path and paint ids are stored, not resolved; lookup happens at draw
                        // time, so those slots only need filling before render. The record is 14
                        // bytes.
                        int path = dis.readInt();
                        int paint = dis.readInt();
                        position += 2 * int_size_bytes;
                        Command currentCommand = new Command();
                        currentCommand.method = 3;
                        currentCommand.argumentsIndexes = new int[]{icon, path, paint};
                        commands[commandIndex++] = currentCommand;
                    } else if (subtype == 0x05) { // Concat
                        // Nine floats in row-major order, the order Matrix.setValues expects.
                        float m00 = dis.readFloat();
                        float m01 = dis.readFloat();
                        float m02 = dis.readFloat();

                        float m10 = dis.readFloat();
                        float m11 = dis.readFloat();
                        float m12 = dis.readFloat();

                        float m20 = dis.readFloat();
                        float m21 = dis.readFloat();
                        float m22 = dis.readFloat();
                        position += 9 * float_size_bytes;

                        Matrix matrix = new Matrix();
                        matrix.setValues(new float[]{m00, m01, m02, m10, m11, m12, m20, m21, m22});

                        Command currentCommand = new Command();
                        currentCommand.method = 4;
                        // The matrix goes in its own table and the command keeps only its slot
                        // number as argumentsIndexes[1], which render reads back; more Concat
                        // records than the header's matrix count throw.
                        matrixArguments[matrixIndex] = matrix;
                        currentCommand.argumentsIndexes = new int[]{icon, matrixIndex};
                        matrixIndex++;

                        commands[commandIndex++] = currentCommand;
                    } else if (subtype == 0x06) { // rendered as Save()
                        // The alpha is stored, but render handles method 5 as a plain save.
                        int alpha = dis.readInt();
                        position += int_size_bytes;
                        Command currentCommand = new Command();
                        currentCommand.method = 5;
                        currentCommand.argumentsIndexes = new int[]{icon, alpha};
                        commands[commandIndex++] = currentCommand;
                    } else if (subtype == 0x07) { // SaveLayerAlpha()
                        // Payload is 24 bytes: four floats, then alpha and flags ints.
                        float left = dis.readFloat();
                        float top = dis.readFloat();
                        float right = dis.readFloat();
                        float bottom = dis.readFloat();
                        int alpha = dis.readInt();
                        int flags = dis.readInt();
                        position += 4 * float_size_bytes + 2 * int_size_bytes;

                        RectF rect;

                        // All four floats zero is taken as no bounds and stored as a null rect,
                        // which render passes straight to saveLayerAlpha.
                        if (left == right && right == top && top == bottom && bottom == 0) {
                            rect = null;
                        } else {
                            rect = new RectF(top, right, bottom, left);
                        }

                        // Each SaveLayerAlpha takes one rectFs slot, null ones included, so the
                        // header's rect count must cover every such record.
                        rectFs[rectIndex] = rect;

                        Command currentCommand = new Command();
                        currentCommand.method = 6;
                        // Besides the rect slot, argumentsIndexes carries raw alpha and flags
                        // values rather than table indexes.
                        currentCommand.argumentsIndexes = new int[]{icon, rectIndex, alpha, flags};
                        commands[commandIndex++] = currentCommand;
                        rectIndex++;
                    } else if (subtype == 0x08) {
                        // Method 7 stores one int; render has no branch for it, so it is passed
                        // over when drawing.
                        int argument = dis.readInt();

                        position += int_size_bytes;

                        Command currentCommand = new Command();
                        currentCommand.method = 7;
                        currentCommand.argumentsIndexes = new int[]{icon, argument};
                        commands[commandIndex++] = currentCommand;
                    }
                } else if (type == 0x33) { // paints
                    // For paint records the id is the paints slot the subtype acts on; every
                    // subtype except 0x01 needs that slot already filled, or the call throws and
                    // ends parsing.
                    int icon = dis.readInt();
                    position += int_size_bytes;

                    subtype = dis.readByte();
                    position += byte_size_bytes;
                    if (subtype == 0x01) { // new Paint()
                        int setToCopy = dis.readInt();
                        position += int_size_bytes;
                        // -1 starts a default Paint; any other value builds this slot from the
                        // Paint in slot setToCopy, which must already exist.
                        if (setToCopy == -1) {
                            paints[icon] = new Paint();
                        } else {
                            paints[icon] = new Paint(paints[setToCopy]);
                        }

                    } else if (subtype == 0x0A) { // setFlags
                        int flags = dis.readInt();
                        position += int_size_bytes;

                        paints[icon].setFlags(flags);
                    } else if (subtype == 0x0B) { // setStrokeWidth
                        float width = dis.readFloat();
                        position += float_size_bytes;

                        paints[icon].setStrokeWidth(width);
                    } else if (subtype == 0x0C) { // setStrokeCap
                        byte cap = dis.readByte();
                        position += byte_size_bytes;

                        // 0x64 gives BUTT, 0x65 ROUND, and any other byte SQUARE.
                        Paint.Cap strokeCap = Paint.Cap.SQUARE;
                        if (cap == 0x64) {
                            strokeCap = Paint.Cap.BUTT;
                        } else if (cap == 0x65) {
                            strokeCap = Paint.Cap.ROUND;
                        }

                        paints[icon].setStrokeCap(strokeCap);

                    } else if (subtype == 0x0D) { // setStrokeJoin
                        byte join = dis.readByte();
                        position += byte_size_bytes;

                        // 0x67 gives BEVEL, 0x68 MITER, and any other byte ROUND.
                        Paint.Join strokeJoin = Paint.Join.ROUND;
                        if (join == 0x67) {
                            strokeJoin = Paint.Join.BEVEL;
                        } else if (join == 0x68) {
                            strokeJoin = Paint.Join.MITER;
                        }

                        paints[icon].setStrokeJoin(strokeJoin);
                    } else if (subtype == 0x0E) { // setStrokeMiter
                        float limit = dis.readFloat();
                        position += float_size_bytes;

                        paints[icon].setStrokeMiter(limit);
                    } else if (subtype == 0x0F) { // setTextSize
                        float size = dis.readFloat();
                        position += float_size_bytes;

                        paints[icon].setTextSize(size);
                    } else if (subtype == 0x10) { // setColor
                        int color = dis.readInt();
                        position += int_size_bytes;

                        paints[icon].setColor(color);
                    } else if (subtype == 0x11) { // setShader Radial
                        int id = dis.readInt();
                        position += int_size_bytes;

                        // The gradient is looked up now, so its creating record must come earlier
                        // in the stream; an unfilled slot passes null.
                        paints[icon].setShader(radialGradients[id]);
                    } else if (subtype == 0x12) { // setStyle
                        byte mode = dis.readByte();
                        position += byte_size_bytes;

                        // 0x6A gives STROKE, 0x6B FILL, and any other byte FILL_AND_STROKE.
                        Paint.Style style = Paint.Style.FILL_AND_STROKE;

                        if (mode == 0x6A) {
                            style = Paint.Style.STROKE;
                        } else if (mode == 0x6B) {
                            style = Paint.Style.FILL;
                        }

                        paints[icon].setStyle(style);
                    } else if (subtype == 0x13) { // setShader LInear
                        int id = dis.readInt();
                        position += int_size_bytes;

                        paints[icon].setShader(linearGradients[id]);
                    }
                } else if (type == 0x34) { // paths
                    // Path records follow the paint pattern: the id names the paths slot, and only
                    // subtype 0x01 may target an empty one.
                    int icon = dis.readInt();
                    position += int_size_bytes;

                    subtype = dis.readByte();
                    position += byte_size_bytes;
                    if (subtype == 0x01) {
                        int setToCopy = dis.readInt();
                        position += int_size_bytes;

                        // -1 starts an empty Path; otherwise the slot is built from the path in
                        // slot setToCopy.
                        if (setToCopy == -1) {
                            paths[icon] = new Path();
                        } else {
                            paths[icon] = new Path(paths[setToCopy]);
                        }

                    } else if (subtype == 0x06) { //setFillType
                        // Carries no payload and always selects EVEN_ODD; no record chooses
                        // another fill type.
                        paths[icon].setFillType(Path.FillType.EVEN_ODD);
                    } else if (subtype == 0x07) { // moveTo
                        float x = dis.readFloat();
                        float y = dis.readFloat();
                        position += 2 * float_size_bytes;

                        paths[icon].moveTo(x, y);
                    } else if (subtype == 0x08) { // quadTo
                        float x1 = dis.readFloat();
                        float y1 = dis.readFloat();
                        float x2 = dis.readFloat();
                        float y2 = dis.readFloat();
                        position += 4 * float_size_bytes;

                        paths[icon].quadTo(x1, y1, x2, y2);
                    } else if (subtype == 0x09) { //lineTo
                        float x = dis.readFloat();
                        float y = dis.readFloat();

                        position += 2 * float_size_bytes;
                        paths[icon].lineTo(x, y);
                    } else if (subtype == 0x0B) { //cubicTo
                        float x1 = dis.readFloat();
                        float y1 = dis.readFloat();
                        float x2 = dis.readFloat();
                        float y2 = dis.readFloat();
                        float x3 = dis.readFloat();
                        float y3 = dis.readFloat();
                        position += 6 * float_size_bytes;

                        paths[icon].cubicTo(x1, y1, x2, y2, x3, y3);
                    } else if (subtype == 0x0D) { //close
                        // Like setFillType, close carries no payload, so the record is 6 bytes.
                        paths[icon].close();
                    }
                } else if (type == 0x35) { // LinearGradient
                    int icon = dis.readInt();
                    position += int_size_bytes;

                    subtype = dis.readByte();
                    position += byte_size_bytes;
                    // Payload: four floats for the end points, an int colour count and that many
                    // ints, an int stop count and that many floats, then a tile-mode byte.
                    if (subtype == 0x01) { // new
                        float x0 = dis.readFloat();
                        float y0 = dis.readFloat();
                        float x1 = dis.readFloat();
                        float y1 = dis.readFloat();
                        position += 4 * float_size_bytes;

                        // Counts are checked against the bytes left divided by 4; with 20 bytes
                        // left, any count above 5 throws before an array is allocated.
                        int colorsCount = readCount(dis, int_size_bytes);
                        position += int_size_bytes;

                        int[] colors = new int[colorsCount];

                        for (int i = 0; i < colors.length; i++) {
                            colors[i] = dis.readInt();
                            position += int_size_bytes;
                        }

                        int positionsCount = readCount(dis, float_size_bytes);
                        position += int_size_bytes;

                        float[] positions = new float[positionsCount];
                        for (int i = 0; i < positions.length; i++) {
                            positions[i] = dis.readFloat();
                            position += float_size_bytes;
                        }

                        byte mode = dis.readByte();
                        position += byte_size_bytes;

                        // 0x01 gives CLAMP, 0x02 MIRROR, and any other byte REPEAT.
                        Shader.TileMode tileMode = Shader.TileMode.REPEAT;
                        if (mode == 0x01) {
                            tileMode = Shader.TileMode.CLAMP;
                        } else if (mode == 0x02) {
                            tileMode = Shader.TileMode.MIRROR;
                        }

                        // Both arrays go to the gradient constructor as read, so the record's
                        // colour and stop counts need to agree for the constructor to accept them.
                        linearGradients[icon] = new LinearGradient(x0, y0, x1, y1, colors, positions, tileMode);
                    } else { //setLocalMatrix
                        float m00 = dis.readFloat();
                        float m01 = dis.readFloat();
                        float m02 = dis.readFloat();

                        float m10 = dis.readFloat();
                        float m11 = dis.readFloat();
                        float m12 = dis.readFloat();

                        float m20 = dis.readFloat();
                        float m21 = dis.readFloat();
                        float m22 = dis.readFloat();
                        position += 9 * float_size_bytes;

                        Matrix matrix = new Matrix();
                        matrix.setValues(new float[]{m00, m01, m02, m10, m11, m12, m20, m21, m22});
                        linearGradients[icon].setLocalMatrix(matrix);
                    }
                } else if (type == 0x36) { // RadialGradient
                    int icon = dis.readInt();
                    position += int_size_bytes;

                    subtype = dis.readByte();
                    position += byte_size_bytes;
                    if (subtype == 0x01) { // new
                        // Same layout as the linear case, except the geometry is a centre x, y and
                        // a radius: three floats instead of four.
                        float x = dis.readFloat();
                        float y = dis.readFloat();
                        float radius = dis.readFloat();
                        position += 3 * float_size_bytes;

                        int colorsCount = readCount(dis, int_size_bytes);
                        position += int_size_bytes;

                        int[] colors = new int[colorsCount];

                        for (int i = 0; i < colors.length; i++) {
                            colors[i] = dis.readInt();
                            position += int_size_bytes;
                        }

                        int positionsCount = readCount(dis, float_size_bytes);
                        position += int_size_bytes;

                        float[] positions = new float[positionsCount];
                        for (int i = 0; i < positions.length; i++) {
                            positions[i] = dis.readFloat();
                            position += float_size_bytes;
                        }

                        byte mode = dis.readByte();
                        position += byte_size_bytes;

                        Shader.TileMode tileMode = Shader.TileMode.REPEAT;
                        if (mode == 0x01) {
                            tileMode = Shader.TileMode.CLAMP;
                        } else if (mode == 0x02) {
                            tileMode = Shader.TileMode.MIRROR;
                        }

                        radialGradients[icon] = new RadialGradient(x, y, radius, colors, positions, tileMode);
                    } else { //setLocalMatrix
                        float m00 = dis.readFloat();
                        float m01 = dis.readFloat();
                        float m02 = dis.readFloat();

                        float m10 = dis.readFloat();
                        float m11 = dis.readFloat();
                        float m12 = dis.readFloat();

                        float m20 = dis.readFloat();
                        float m21 = dis.readFloat();
                        float m22 = dis.readFloat();
                        position += 9 * float_size_bytes;

                        Matrix matrix = new Matrix();
                        matrix.setValues(new float[]{m00, m01, m02, m10, m11, m12, m20, m21, m22});
                        radialGradients[icon].setLocalMatrix(matrix);
                    }
                }
            }
            // Skipped when a record throws; the catch below prints the error and leaves the tables
            // as far as they were filled.
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (DrawingAPI.LOGGING == DrawingAPI.LOG.INFO || DrawingAPI.LOGGING == DrawingAPI.LOG.VERBOSE) {
            Log.i("CommandBatch:", "Load time: " + String.valueOf(System.currentTimeMillis() - time));
        }
    }

    /**
     * Reads an int count and rejects it if it is negative or more than the unread bytes could hold
     * at elementSize bytes each; with 10 bytes left and elementSize 1, counts 0 to 10 pass.
     */
    private static int readCount(DataInputStream in, int elementSize) throws IOException {
        int count = in.readInt();
        if (count < 0 || count > in.available() / elementSize) {
            throw new IOException("Invalid element count: " + count);
        }
        return count;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * One replayable canvas call: method selects the branch in render, and argumentsIndexes holds
     * the record id first, then table slots or raw values.
     */
    private class Command {
        public int[] argumentsIndexes;
        public byte method;
    }

    /**
     * The renderer shares this batch's tables; with a non-null replacer it draws with recoloured
     * copies of the paints instead.
     */
    public CommandBatchRenderer createRenderer(ColorReplacer replacer) {
        return new CommandBatchRenderer(this, replacer);
    }

    public CommandBatchRenderer createRenderer() {
        return createRenderer(null);
    }

    public static class CommandBatchRenderer {
        private final CommandBatch batch;
        private Paint[] paints = null;

        /**
         * Without a replacer the renderer draws with the batch's own Paint objects, so a change to
         * them shows in both. With one, each non-null paint is copied and given the colour the
         * replacer maps its current colour to; other settings come across unchanged, and null
         * slots stay null.
         */
        CommandBatchRenderer(CommandBatch batch, ColorReplacer replacer) {


            if (replacer == null) {
                paints = batch.paints;
            } else {
                paints = new Paint[batch.paints.length];

                for (int i = 0; i < paints.length; i++) {
                    Paint paint = batch.paints[i];
                    if (paint == null) continue;

                    Paint rpl = new Paint(paint);
                    paints[i] = rpl;
                    rpl.setColor(replacer.getReplacedColor(paint.getColor()));
                }
            }

            this.batch = batch;
        }

        /**
         * Replays commands in order; i counts the commands finished. A null command slot, left
         * when fewer command records arrived than the header declared, throws on command.method,
         * and any exception ends drawing there, with earlier commands already on the canvas.
         */
        public void render(Canvas canvas) {
            int i = 0;

            // stops at the first command that fails and logs its index
            try {
                for (Command command : batch.commands) {
                    if (command.method == 1) {
                        canvas.save();

                    } else if (command.method == 4) {
                        Matrix concatMatrix = batch.matrixArguments[command.argumentsIndexes[1]];
                        canvas.concat(concatMatrix);

                    } else if (command.method == 3) {
                        Path path = batch.paths[command.argumentsIndexes[1]];
                        Paint paint = paints[command.argumentsIndexes[2]];
                        canvas.drawPath(path, paint);

                    } else if (command.method == 2) {
                        canvas.restore();

                    } else if (command.method == 5) {
                        canvas.save();

                    } else if (command.method == 6) {
                        int alpha = command.argumentsIndexes[2];
                        // Uses the rect slot in argumentsIndexes[1], which may hold null for an
                        // unbounded layer; the flags in argumentsIndexes[3] are not passed, and
                        // the call uses 31.
                        canvas.saveLayerAlpha(batch.rectFs[command.argumentsIndexes[1]], alpha, 31);

                    }
                    i++;
                }
            } catch (Exception e) {
                // Example: with 50 commands and a failure in the thirteenth, the log reads 50 and
                // 12.
                Log.e("CommandBatch", "All together - " + batch.commands.length + ", crashed on " + i);

            }

        }

        public float getBatchWidth() {
            return batch.getWidth();
        }

        public float getBatchHeight() {
            return batch.getHeight();
        }
    }
}
