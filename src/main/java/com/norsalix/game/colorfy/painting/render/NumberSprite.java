/*
 * Builds a textured sprite that draws one number per grid cell. The digit sheet number.png is
 * loaded as a 10x10 glyph grid, and for each entry the constructor writes six texture and six
 * position vertices, forming two triangles, into flat arrays that become float buffers. numbers[i]
 * picks the glyph and cellIndices[i] the row-major cell in a grid that is columns wide.
 */
package com.norsalix.game.colorfy.painting.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gl.screen.ScreenConfig;

import java.io.IOException;
import java.io.InputStream;

public class NumberSprite extends BitmapSprite {
    private Context context;
    private int gridSize;
    private int tileSize = 100;

    public NumberSprite(int[] numbers, int[] cellIndices, int columns, Context context, int size, int offset) {
        this.context = context;
        // Must run before the loop, because it sets gridSize to 10, which the texture maths
        // divides by.
        this.bitmap = this.loadNumberBitmap(100);
        this.positionCoords = new float[numbers.length * 12];
        this.texCoords = new float[numbers.length * 12];
        float cellSize = size / ScreenConfig.baseSize;

        // Each number is drawn as two triangles (six vertices) textured from a 10x10 digit sheet.
        for(int i = 0; i < numbers.length; ++i) {
            // Numbers start at 1, so a value n maps to glyph n - 1 and the 10x10 sheet covers 1 to
            // 100. For 23, glyph 22 sits in column 2, row 2, giving left = top = 0.2 and step 0.1.
            int glyph = numbers[i] - 1;
            int glyphColumn = glyph % 10;
            int glyphRow = glyph / 10;
            float left = 1.0F / this.gridSize * glyphColumn;
            float top = 1.0F / this.gridSize * glyphRow;
            float step = 1.0F / this.gridSize;
            // Vertex order is bottom-left, top-left, top-right, then bottom-left, top-right,
            // bottom-right. The texture v at top + step pairs with the lower screen edge.
            this.texCoords[i * 12 + 0] = left;
            this.texCoords[i * 12 + 1] = top + step;
            this.texCoords[i * 12 + 2] = left;
            this.texCoords[i * 12 + 3] = top;
            this.texCoords[i * 12 + 4] = left + step;
            this.texCoords[i * 12 + 5] = top;
            this.texCoords[i * 12 + 6] = left;
            this.texCoords[i * 12 + 7] = top + step;
            this.texCoords[i * 12 + 8] = left + step;
            this.texCoords[i * 12 + 9] = top;
            this.texCoords[i * 12 + 10] = left + step;
            this.texCoords[i * 12 + 11] = top + step;
            int cell = cellIndices[i];
            // Cells are row-major: with columns 5, cell 7 is column 2, row 1, so its quad spans x
            // from 2 to 3 cell sizes and y from -2 to -1. Rows grow downward as y becomes more
            // negative.
            int column = cell % columns;
            int row = cell / columns;
            this.positionCoords[i * 12 + 0] = cellSize * (column + 0);
            this.positionCoords[i * 12 + 1] = cellSize * (-1 - row);
            this.positionCoords[i * 12 + 2] = cellSize * (column + 0);
            this.positionCoords[i * 12 + 3] = cellSize * (0 - row);
            this.positionCoords[i * 12 + 4] = cellSize * (column + 1);
            this.positionCoords[i * 12 + 5] = cellSize * (0 - row);
            this.positionCoords[i * 12 + 6] = cellSize * (column + 0);
            this.positionCoords[i * 12 + 7] = cellSize * (-1 - row);
            this.positionCoords[i * 12 + 8] = cellSize * (column + 1);
            this.positionCoords[i * 12 + 9] = cellSize * (0 - row);
            this.positionCoords[i * 12 + 10] = cellSize * (column + 1);
            this.positionCoords[i * 12 + 11] = cellSize * (-1 - row);
        }

        this.texCoordBuffer = createFloatBuffer(this.texCoords);
        this.positionBuffer = createFloatBuffer(this.positionCoords);
    }

    private Bitmap loadNumberBitmap(int size) {
        this.gridSize = 10;
        InputStream stream = null;

        try {
            stream = this.context.getAssets().open("number.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
