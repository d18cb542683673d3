/*
 * Parses a binary drawing stream into Android graphics objects and a list of canvas operations,
 * then replays those operations onto a Canvas. Construction reads the whole stream into memory and
 * reads a fixed header of counts and dimensions that sizes every object table. It then decodes
 * tagged records that build paths, paints and gradients by table index, and that append commands
 * referring to those indices. CommandBatchRenderer holds a parsed batch, optionally with recolored
 * copies of its paints, and render walks the commands in order, looking up matrices, paths, paints
 * and rectangles by the indices each command stores. Parse errors are printed, and whatever was
 * built before the error is kept.
 */
package com.allatra.platformapi.drawingapi;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A single command batch (a list of commands)
 */
public class CommandBatch implements ImageResource {
    /**
     * Read from the header during preload; both stay 0 if the header could not be read.
     */
    public int width;
    public int height;

    public boolean binary = true;
    /**
     * Points first at the caller's stream while the raw bytes are copied, then at an in-memory
     * stream over that copy, which preload closes once decoding ends.
     */
    public DataInputStream dis;
    /**
     * Object tables are sized by the header counts and filled by index as records arrive; commands
     * refer to entries by these indices, so a record must create an entry before a later record
     * uses or modifies it.
     */
    private Matrix[] matrixArguments = null;
    private Paint[] paints = null;
    private Path[] paths = null;
    private LinearGradient[] linearGradients = null;
    private RadialGradient[] radialGradients = null;
    private Command[] commands = null;
    private RectF[] rectFs = null;
    /**
     * Next free slots in commands and matrixArguments; each matrix or command record stores its
     * entry at the current slot and then advances the counter.
     */
    private int matrixIndex, commandIndex = 0;
    private boolean loaded = false;
    /**
     * Next free slot in rectFs, advanced once per layer record, whether the stored rectangle is
     * null or not.
     */
    private int rectIndex = 0;
    /**
     * Byte length taken from available() in the constructor; it sizes the read buffer, bounds
     * readCount and decides when the record loop ends.
     */
    private long actualFileSize = 0;

    /**
     * Create a command batch
     * @param in Inputstream with commands
     */
    public CommandBatch(InputStream in) {
        // Timing is measured only when logging is INFO or VERBOSE; otherwise timeBegin stays 0 and
        // is never read.
        long timeBegin = 0;
        if (DrawingAPI.LOGGING == DrawingAPI.LOG.INFO || DrawingAPI.LOGGING == DrawingAPI.LOG.VERBOSE) {
            timeBegin = System.currentTimeMillis();
        }

        try {
            // available() must be read before preload consumes the stream, because preload
            // allocates exactly this many bytes.
            actualFileSize = in.available();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // IOExceptions are printed rather than thrown, so a constructed batch may be partly
            // filled or empty.
            preload(in);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (DrawingAPI.LOGGING == DrawingAPI.LOG.INFO || DrawingAPI.LOGGING == DrawingAPI.LOG.VERBOSE) {
            long timeTotal = System.currentTimeMillis() - timeBegin;
            Log.i("CommandBatch", "Time:" + timeTotal);
        }
    }

    /**
     * Create a command batch
     * @param f File with commands
     */
    public CommandBatch(File f) throws FileNotFoundException {
        // The stream is opened here and closed by the private constructor once parsing finishes;
        // the public InputStream constructor leaves closing to its caller.
        this(new FileInputStream(f), true);
    }

    private CommandBatch(InputStream in, boolean closeAfter) {
        this(in);
        if (closeAfter) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isLoaded(){
        return loaded;
    }
    /**
     * preload never sets this flag, so it changes only through this setter.
     */
    public void setLoaded(boolean value){
        loaded = value;
    }

    public void preload(InputStream is) throws IOException  {
        long timeBegin = 0;
        if (DrawingAPI.LOGGING == DrawingAPI.LOG.INFO || DrawingAPI.LOGGING == DrawingAPI.LOG.VERBOSE) {
            timeBegin = System.currentTimeMillis();
        }

        int filesize = (int) actualFileSize;
        byte[] buffer = new byte[filesize];
        // readFully blocks until filesize bytes arrive or throws EOFException if the stream ends
        // first; that exception is printed and the zero-initialised remainder of the buffer is
        // still parsed.
        try {
            this.dis = new DataInputStream(is);
            this.dis.readFully(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (DrawingAPI.LOGGING == DrawingAPI.LOG.INFO || DrawingAPI.LOGGING == DrawingAPI.LOG.VERBOSE) {
            Log.i("CommandBatch", "Buffer size is " + buffer.length);
        }

        // All further decoding reads from this in-memory copy instead of the source stream.
        ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
        this.dis = new DataInputStream(bais);

        try {
            // The header is ten big-endian ints in this order: matrix, command, unused, paint,
            // path, linear gradient and radial gradient counts, then the rect count, width and
            // height, 40 bytes in total.
            int countMatrixArguments = readCount();
            this.matrixArguments = new Matrix[countMatrixArguments];

            int countCommands = readCount();
            this.commands = new Command[countCommands];

            // unused header value
            this.dis.readInt();
            int countPaints = readCount();
            this.paints = new Paint[countPaints];

            int countPaths = readCount();
            this.paths = new Path[countPaths];

            int countLinearGradients = readCount();
            this.linearGradients = new LinearGradient[countLinearGradients];

            int countRadialGradients = readCount();
            this.radialGradients = new RadialGradient[countRadialGradients];

            int countRects = readCount();
            this.rectFs = new RectF[countRects];

            width = this.dis.readInt();
            height = this.dis.readInt();

            if (DrawingAPI.LOGGING == DrawingAPI.LOG.INFO || DrawingAPI.LOGGING == DrawingAPI.LOG.VERBOSE)
                Log.d("Allatra", "CommandBatch createBitmap width: " + width + " height: " + height);
            // Starts after the 40-byte header, and each branch adds the bytes it consumed; for
            // example a moveTo path record is 1 tag + 4 index + 1 sub-command + 8 coordinate bytes
            // = 14. The loop stops once fewer than two bytes remain unparsed.
            int parsedDataCount = 40;
            while (parsedDataCount < actualFileSize - 1) {
                // An unrecognised tag consumes only this one byte; in the path, paint and command
                // branches an unrecognised sub-command consumes only its index and sub-command
                // bytes.
                byte opType = this.dis.readByte();
                parsedDataCount++;
                if (opType == 0x34) { //4 path
                    int index = this.dis.readInt();
                    parsedDataCount += 4;
                    byte command = this.dis.readByte();
                    parsedDataCount++;
                    if (command == 0x01) { //create
                        int indexOther = this.dis.readInt();
                        parsedDataCount += 4;
                        // An index of -1 creates an empty path; any other value copies the path
                        // already stored at that slot.
                        if (indexOther == -1) {
                            this.paths[index] = new Path();
                        } else {
                            this.paths[index] = new Path(this.paths[indexOther]);
                        }
                    } else
                    if (command == 0x06) { //setFillType
                        // This record has no payload and always selects even-odd filling.
                        this.paths[index].setFillType(Path.FillType.EVEN_ODD);
                    } else
                    if (command == 0x07) { //moveTo
                        float x = this.dis.readFloat();
                        float y = this.dis.readFloat();
                        parsedDataCount += 8;
                        this.paths[index].moveTo(x,y);
                    } else
                    if (command == 0x08) { //quadTo
                        float x1 = this.dis.readFloat();
                        float y1 = this.dis.readFloat();
                        float x2 = this.dis.readFloat();
                        float y2 = this.dis.readFloat();
                        parsedDataCount += 16;
                        this.paths[index].quadTo(x1, y1, x2, y2);
                    } else
                    if (command == 0x09) { //lineTo
                        float x = this.dis.readFloat();
                        float y = this.dis.readFloat();
                        parsedDataCount += 8;
                        this.paths[index].lineTo(x, y);
                    } else
                    if (command == 0x0b) { //cubicTo
                        float x1 = this.dis.readFloat();
                        float y1 = this.dis.readFloat();
                        float x2 = this.dis.readFloat();
                        float y2 = this.dis.readFloat();
                        float x3 = this.dis.readFloat();
                        float y3 = this.dis.readFloat();
                        parsedDataCount += 24;
                        this.paths[index].cubicTo(x1, y1, x2, y2, x3, y3);
                    } else
                    if (command == 0x0d) { //close
                        this.paths[index].close();
                    }
                } else
                if (opType == 0x33) { //3 paint
                    int index = this.dis.readInt();
                    parsedDataCount += 4;
                    byte command = this.dis.readByte();
                    parsedDataCount++;
                    if (command == 0x01) { //paint create
                        int indexOther = this.dis.readInt();
                        parsedDataCount += 4;
                        if (indexOther == -1) {
                            this.paints[index] = new Paint();
                        } else {
                            // Copying keeps every setting of the earlier paint, so variants can be
                            // derived from a shared base paint.
                            this.paints[index] = new Paint(this.paints[indexOther]);
                        }
                    } else
                    if (command == 0x0a) { //set flags
                        int flags = this.dis.readInt();
                        parsedDataCount += 4;
                        this.paints[index].setFlags(flags);
                    } else
                    if (command == 0x0b) { //set stroke width
                        float x = this.dis.readFloat();
                        parsedDataCount += 4;
                        this.paints[index].setStrokeWidth(x);
                    } else
                    if (command == 0x0c) { //cap
                        byte capType = this.dis.readByte();
                        parsedDataCount++;
                        // 0x64 selects BUTT, 0x65 ROUND and any other value SQUARE.
                        this.paints[index].setStrokeCap((capType == 0x64) ? Paint.Cap.BUTT : ((capType == 0x65) ? Paint.Cap.ROUND : Paint.Cap.SQUARE));
                    } else
                    if (command == 0x0d) { //join
                        byte capType = this.dis.readByte();
                        parsedDataCount++;
                        // 0x67 selects BEVEL, 0x68 MITER and any other value ROUND.
                        this.paints[index].setStrokeJoin((capType == 0x67) ? Paint.Join.BEVEL : ((capType == 0x68) ? Paint.Join.MITER : Paint.Join.ROUND));
                    } else
                    if (command == 0x0e) { //miter
                        float x = this.dis.readFloat();
                        parsedDataCount += 4;
                        this.paints[index].setStrokeMiter(x);
                    } else
                    if (command == 0x0f) { //fontsize
                        float x = this.dis.readFloat();
                        parsedDataCount += 4;
                        this.paints[index].setTextSize(x);
                    } else
                    if (command == 0x10) { //setcolor
                        int color = this.dis.readInt();
                        parsedDataCount += 4;
                        this.paints[index].setColor(color);
                    } else
                    if (command == 0x11) { //set radial gradient shader
                        int radIndex = this.dis.readInt();
                        parsedDataCount += 4;
                        // The gradient must already have been created at radIndex; an empty slot
                        // passes null, which removes any shader the paint had.
                        this.paints[index].setShader(this.radialGradients[radIndex]);
                    } else
                    if (command == 0x12) { //style
                        byte styleType = this.dis.readByte();
                        parsedDataCount++;
                        // 0x6a selects STROKE, 0x6b FILL and any other value FILL_AND_STROKE.
                        this.paints[index].setStyle((styleType == 0x6a) ? Paint.Style.STROKE : ((styleType == 0x6b) ? Paint.Style.FILL : Paint.Style.FILL_AND_STROKE));
                    } else
                    if (command == 0x13) { //linear gradient
                        int radIndex = this.dis.readInt();
                        parsedDataCount += 4;
                        this.paints[index].setShader(this.linearGradients[radIndex]);
                    }
                } else
                if (opType == 0x32) { //2 commands
                    int index = this.dis.readInt();
                    parsedDataCount += 4;
                    byte command = this.dis.readByte();
                    parsedDataCount++;
                    // Each command record appends one Command in stream order; render switches on
                    // the method code assigned here, not on the sub-command byte.
                    if (command == 0x02) { //save
                        Command cmd = new Command();
                        cmd.method = 1;
                        cmd.argumentsIndexes = new int[1];
                        cmd.argumentsIndexes[0] = index;
                        this.commands[commandIndex++] = cmd;
                    } else
                    if (command == 0x03) { //restore
                        Command cmd = new Command();
                        cmd.method = 2;
                        cmd.argumentsIndexes = new int[1];
                        cmd.argumentsIndexes[0] = index;
                        this.commands[commandIndex++] = cmd;
                    } else
                    if (command == 0x04) { //drawPath
                        int pathIndex = this.dis.readInt();
                        int paintAndIndex = this.dis.readInt();
                        parsedDataCount += 8;
                        Command cmd = new Command();
                        cmd.method = 3;
                        cmd.argumentsIndexes = new int[3];
                        cmd.argumentsIndexes[0] = index; // canvas
                        cmd.argumentsIndexes[1] = pathIndex; // path
                        cmd.argumentsIndexes[2] = paintAndIndex; // paint
                        this.commands[commandIndex++] = cmd;
                    } else
                    if (command == 0x05) { //matrix
                        // Nine floats fill the 3x3 matrix row by row in the order Matrix.setValues
                        // expects; the matrix goes into matrixArguments and the command keeps its
                        // slot number.
                        float v0 = this.dis.readFloat();
                        float v1 = this.dis.readFloat();
                        float v2 = this.dis.readFloat();
                        float v3 = this.dis.readFloat();
                        float v4 = this.dis.readFloat();
                        float v5 = this.dis.readFloat();
                        float v6 = this.dis.readFloat();
                        float v7 = this.dis.readFloat();
                        float v8 = this.dis.readFloat();
                        parsedDataCount += 36;
                        Matrix mtx = new Matrix();
                        mtx.setValues(new float[]{v0, v1, v2, v3, v4, v5, v6, v7, v8});
                        Command cmd = new Command();
                        cmd.method = 4;
                        this.matrixArguments[matrixIndex] = mtx;
                        cmd.argumentsIndexes = new int[2];
                        cmd.argumentsIndexes[0] = index; // image
                        cmd.argumentsIndexes[1] = matrixIndex; // matrix index
                        matrixIndex++;
                        this.commands[commandIndex++] = cmd;
                    } else
                    if (command == 0x06) { //layerone
                        // The int read here is stored as the second argument, but render handles
                        // method 5 with a plain save.
                        int pathIndex = this.dis.readInt();
                        parsedDataCount += 4;
                        Command cmd = new Command();
                        cmd.method = 5;
                        cmd.argumentsIndexes = new int[2];
                        cmd.argumentsIndexes[0] = index; // canvas
                        cmd.argumentsIndexes[1] = pathIndex; // path
                        this.commands[commandIndex++] = cmd;
                    } else
                    if (command == 0x07) { //SAVELAYERALPHA
                        float l = this.dis.readFloat();
                        float t = this.dis.readFloat();
                        float r = this.dis.readFloat();
                        float b = this.dis.readFloat();
                        int alpha = this.dis.readInt();
                        int saveFlags = this.dis.readInt();
                        parsedDataCount += 24;
                        // A rectangle whose four sides are all zero is stored as null, which
                        // saveLayerAlpha treats as a layer covering the whole canvas; any other
                        // values are kept as bounds.
                        RectF rectF = ((l == t) && (t == r) && (r == b) && (b == l) && (l == 0)) ? null : new RectF(l, t, r, b);
                        this.rectFs[rectIndex] = rectF;
                        Command cmd = new Command();
                        cmd.method = 6;
                        cmd.argumentsIndexes = new int[4];
                        cmd.argumentsIndexes[0] = index; // canvas
                        cmd.argumentsIndexes[1] = rectIndex; // rect
                        // Alpha and save flags are stored as raw values in the argument array, not
                        // as table indices.
                        cmd.argumentsIndexes[2] = alpha;
                        cmd.argumentsIndexes[3] = saveFlags;
                        this.commands[commandIndex++] = cmd;
                        rectIndex++;
                    } else
                    if (command == 0x08) { //save all
                        int pathIndex = this.dis.readInt();
                        parsedDataCount += 4;
                        Command cmd = new Command();
                        cmd.method = 7;
                        cmd.argumentsIndexes = new int[2];
                        cmd.argumentsIndexes[0] = index; // canvas
                        cmd.argumentsIndexes[1] = pathIndex; // save all flag
                        this.commands[commandIndex++] = cmd;
                    }
                } else
                if (opType == 0x35) { //5 linear gradient
                    int index = this.dis.readInt();
                    parsedDataCount += 4;
                    byte command = this.dis.readByte();
                    parsedDataCount++;
                    if (command == 0x01) { //create linear gradient
                        float v0 = this.dis.readFloat();
                        float v1 = this.dis.readFloat();
                        float v2 = this.dis.readFloat();
                        float v3 = this.dis.readFloat();
                        parsedDataCount += 16;
                        // Color and position counts go through readCount, so a negative or
                        // oversized count aborts the whole parse. With 3 colors and 3 positions
                        // the record after its sub-command is 16 + 4 + 12 + 4 + 12 + 1 = 49 bytes.
                        int countColors = readCount();
                        int[] colorsLinear = new int[countColors];
                        parsedDataCount += 4;
                        for (int i = 0; i < countColors; i++) {
                            colorsLinear[i] = this.dis.readInt();
                            parsedDataCount += 4;
                        }
                        int countPositions = readCount();
                        float[] positionsLinear = new float[countPositions];
                        parsedDataCount += 4;
                        for (int i = 0; i < countPositions; i++) {
                            positionsLinear[i] = this.dis.readFloat();
                            parsedDataCount += 4;
                        }
                        byte shaderType = this.dis.readByte();
                        // Tile byte 0x01 selects CLAMP, 0x02 MIRROR and any other value REPEAT;
                        // its byte is counted after the gradient is built.
                        this.linearGradients[index] = new LinearGradient(v0, v1, v2, v3, colorsLinear, positionsLinear, (shaderType == 0x01) ? Shader.TileMode.CLAMP : ((shaderType == 0x02) ? Shader.TileMode.MIRROR : Shader.TileMode.REPEAT));
                        parsedDataCount++;
                    } else {
                        // Any sub-command other than create is read as a nine-float local matrix
                        // for the gradient that must already exist at index.
                        float v0 = this.dis.readFloat();
                        float v1 = this.dis.readFloat();
                        float v2 = this.dis.readFloat();
                        float v3 = this.dis.readFloat();
                        float v4 = this.dis.readFloat();
                        float v5 = this.dis.readFloat();
                        float v6 = this.dis.readFloat();
                        float v7 = this.dis.readFloat();
                        float v8 = this.dis.readFloat();
                        parsedDataCount += 36;
                        Matrix mat = new Matrix();
                        mat.setValues(new float[]{v0, v1, v2, v3, v4, v5, v6, v7, v8});
                        this.linearGradients[index].setLocalMatrix(mat);

                    }
                } else
                if (opType == 0x36) { //6 radial gradient
                    int index = this.dis.readInt();
                    parsedDataCount += 4;
                    byte command = this.dis.readByte();
                    parsedDataCount++;
                    // Radial records carry center x, center y and radius instead of two points, so
                    // their fixed part is 12 bytes rather than 16.
                    if (command == 0x01) { //create radial gradient
                        float v0 = this.dis.readFloat();
                        float v1 = this.dis.readFloat();
                        float v2 = this.dis.readFloat();
                        parsedDataCount += 12;
                        int countColors = readCount();
                        int[] colorsRadial = new int[countColors];
                        parsedDataCount += 4;
                        for (int i = 0; i < countColors; i++) {
                            colorsRadial[i] = this.dis.readInt();
                            parsedDataCount += 4;
                        }
                        int countPositions = readCount();
                        float[] positionsRadial = new float[countPositions];
                        parsedDataCount += 4;
                        for (int i = 0; i < countPositions; i++) {
                            positionsRadial[i] = this.dis.readFloat();
                            parsedDataCount += 4;
                        }
                        byte shaderType = this.dis.readByte();
                        this.radialGradients[index] = new RadialGradient(v0, v1, v2, colorsRadial, positionsRadial, (shaderType == 0x01) ? Shader.TileMode.CLAMP : ((shaderType == 0x02) ? Shader.TileMode.MIRROR : Shader.TileMode.REPEAT));
                        parsedDataCount++;
                    } else {
                        float v0 = this.dis.readFloat();
                        float v1 = this.dis.readFloat();
                        float v2 = this.dis.readFloat();
                        float v3 = this.dis.readFloat();
                        float v4 = this.dis.readFloat();
                        float v5 = this.dis.readFloat();
                        float v6 = this.dis.readFloat();
                        float v7 = this.dis.readFloat();
                        float v8 = this.dis.readFloat();
                        parsedDataCount += 36;
                        Matrix mat = new Matrix();
                        mat.setValues(new float[]{v0, v1, v2, v3, v4, v5, v6, v7, v8});
                        this.radialGradients[index].setLocalMatrix(mat);
                    }
                }
            }

            // An exception anywhere in the loop jumps past this close to the catch below.
            this.dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (DrawingAPI.LOGGING == DrawingAPI.LOG.INFO || DrawingAPI.LOGGING == DrawingAPI.LOG.VERBOSE) {
            long timeTotal = System.currentTimeMillis() - timeBegin;
            Log.i("CommandBatch:", "Load time: " + timeTotal);
        }
    }

    /**
     * Reads an int and rejects it when it is negative or larger than the file size. Example: a
     * count of 5000 in a 4000-byte file throws IOException, which preload catches, ending the
     * parse with later tables left null.
     */
    private int readCount() throws IOException {
        int count = this.dis.readInt();
        if (count < 0 || count > actualFileSize) {
            throw new IOException("Invalid count: " + count);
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
     * With a null replacer the renderer draws with the batch's own Paint objects; otherwise it
     * draws with recolored copies.
     */
    public CommandBatchRenderer createRenderer(ColorReplacer colorReplacer) {

        return new CommandBatchRenderer(this, colorReplacer);
    }

    public CommandBatchRenderer createRenderer() {
        return createRenderer(null);
    }

    /**
     * method is the render code assigned during parsing; argumentsIndexes holds table indices and,
     * for method 6, the raw alpha and flag values.
     */
    private class Command {
        public byte method;
        public int[] argumentsIndexes;
    }

    /**
     * Keeps drawing apart from parsing, so several renderers with different color replacements can
     * share one batch's paths, matrices and gradients.
     */
    public static class CommandBatchRenderer {
        private final CommandBatch batch;
        private Paint[] paints = null;

        CommandBatchRenderer(CommandBatch batch, ColorReplacer replacer) {
            if (replacer == null || batch.paints == null) {
                paints = batch.paints;
            } else {
                // Each non-null paint is copied and only its base color is passed through the
                // replacer; null slots stay null, and a shader set on the original is carried by
                // the copy.
                paints = new Paint[batch.paints.length];
                for (int i = 0; i < paints.length; i++) {
                    Paint originPaint = batch.paints[i];
                    if (originPaint != null) {
                        Paint p = new Paint(originPaint);
                        paints[i] = p;
                        p.setColor(replacer.getReplacedColor(originPaint.getColor()));
                    }
                }
            }
            this.batch = batch;
        }

        /**
         * Replays commands in parse order; the first exception stops the remaining commands and is
         * logged with the total command count and the index reached.
         */
        public void render(Canvas c) {
            int pos = 0;
            try {
                // If parsing failed before commands was allocated, iterating it throws and is
                // logged as crashed on 0; slots left null by a short stream throw when their
                // method is read.
                for (CommandBatch.Command cmd : batch.commands) {
                    if (cmd.method == 0x01) {
                        c.save();
                    } else
                    if (cmd.method == 0x04) {
                        // concat multiplies the current canvas matrix by the stored one, so
                        // transforms build on each other until a matching restore.
                        c.concat(batch.matrixArguments[cmd.argumentsIndexes[1]]);
                    } else
                    if (cmd.method == 0x03) {
                        c.drawPath(batch.paths[cmd.argumentsIndexes[1]], paints[cmd.argumentsIndexes[2]]);
                    } else
                    if (cmd.method == 0x02) {
                        c.restore();
                    } else
                    if (cmd.method == 0x05) {
                        c.save();
                    } else
                    if (cmd.method == 0x06) {
                        c.saveLayerAlpha(this.batch.rectFs[cmd.argumentsIndexes[1]], cmd.argumentsIndexes[2], cmd.argumentsIndexes[3]);
                    }
                    pos++;
                }
            }catch (Exception e){
                Log.e("CommandBatch", "All together - " + (batch.commands == null ? 0 : batch.commands.length) + ", crashed on " + pos);
            }
        }

        /**
         * The width comes from the batch header as an int and is widened to float.
         */
        public float getBatchWidth(){
            return batch.getWidth();
        }

        public float getBatchHeight(){
            return batch.getHeight();
        }
    }
}
