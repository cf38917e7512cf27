package com.obbevel.paxman.masters.logic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.obbevel.paxman.masters.charaters.Blinky;
import com.obbevel.paxman.masters.charaters.Clyde;
import com.obbevel.paxman.masters.charaters.Ghost;
import com.obbevel.paxman.masters.charaters.Inky;
import com.obbevel.paxman.masters.charaters.Pacman;
import com.obbevel.paxman.masters.charaters.Pinky;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * В этом классе происходит подготовка поля к отрисовке и затем эта отрисовка происходит
 */
public class UserInterface {
    /**
     * Only static methods; instances are never created.
     */
    private UserInterface() {
    }

    /**
     * Рисует поле и определяет стартовые позиции персонажей. Для каждой ячейки поля проверяется, какие из её соседей стены.
     * Исходя из расположения соседних стен, для каждой четвертинки ячейки-стены выбирается картинка
     * (сплошная, угол, горизонтальная или вертикальная), и эти картинки рисуются в ячейке.
     * Так же заполняются перекрестки и их позиции в movement.
     *
     * @return Битмап для отрисовки
     */
    public static Bitmap createView(short[][] field, BitmapImages bitmapImages, int celSize, Movement movement, Paint p) {
        // The field must be rectangular and at least 2 by 2: the width comes from row 0, and the
        // corner branch reads the cells to its right and below. Cell codes used below are 0 wall,
        // above 0 walkable, 3 arrow, 4 Pacman and 5 to 8 ghosts.
        ArrayList<Ghost> ghosts = new ArrayList<>();//Массив врагов для отрисовки и сохранения
        Pacman pacman = null;//Пакман для отрисовки и сохранения
        LinkedHashMap<Integer, Intersection> directions = movement.getDirections();//Перекрестки по ключу
        Set<Pos> intersectionPositions = movement.getIntersectionPositions();//Позиции перекрестков
        Bitmap bitmap = Bitmap.createBitmap(field[0].length * celSize, field.length * celSize, Bitmap.Config.ARGB_8888);//Битмап всего поля
        Canvas canvas = new Canvas(bitmap);//Туда рисуем
        for (int i = 0; i < field.length; i++) {
            for (int j = 0; j < field[i].length; j++) {
                // Eight flags indexed by Neighbor numbers. A neighbor outside the field stays
                // false, so the field edge counts as open, not as wall.
                ArrayList<Boolean> temp = new ArrayList<>();//Является ли каждый сосед стеной
                ArrayList<Bitmap> wallBitmaps = new ArrayList<>();//Набор изображений четвертинок стены
                for (int k = 0; k < 8; k++) {//По умолчанию стен рядом нет
                    temp.add(false);
                }
                // Each border branch reads only neighbors that exist; all rows are assumed to have
                // the same length.
                if (i == 0 && j == 0) {//Левый верхний угол
                    temp.set(Neighbor.RIGHT.getNumber(), field[i][j + 1] == 0);
                    temp.set(Neighbor.BOTTOMRIGHT.getNumber(), field[i + 1][j + 1] == 0);
                    temp.set(Neighbor.BOTTOM.getNumber(), field[i + 1][j] == 0);
                } else if (i == 0) {//Верхняя граница
                    temp.set(Neighbor.LEFT.getNumber(), field[i][j - 1] == 0);
                    temp.set(Neighbor.BOTTOMLEFT.getNumber(), field[i + 1][j - 1] == 0);
                    temp.set(Neighbor.BOTTOM.getNumber(), field[i + 1][j] == 0);
                    if (j < field[i].length - 1) {//Верхняя граница кроме правого угла
                        temp.set(Neighbor.RIGHT.getNumber(), field[i][j + 1] == 0);
                        temp.set(Neighbor.BOTTOMRIGHT.getNumber(), field[i + 1][j + 1] == 0);
                    }
                } else if (j == 0) {//Граница слева
                    temp.set(Neighbor.TOP.getNumber(), field[i - 1][j] == 0);
                    temp.set(Neighbor.RIGHT.getNumber(), field[i][j + 1] == 0);
                    temp.set(Neighbor.TOPRIGHT.getNumber(), field[i - 1][j + 1] == 0);
                    if (i < field.length - 1) {//граница слева кроме нижней левой вершины
                        temp.set(Neighbor.BOTTOMRIGHT.getNumber(), field[i + 1][j + 1] == 0);
                        temp.set(Neighbor.BOTTOM.getNumber(), field[i + 1][j] == 0);
                    }
                } else if (i < field.length && j < field[i].length) {//остальные ячейки
                    temp.set(Neighbor.TOP.getNumber(), field[i - 1][j] == 0);
                    temp.set(Neighbor.LEFT.getNumber(), field[i][j - 1] == 0);
                    temp.set(Neighbor.TOPLEFT.getNumber(), field[i - 1][j - 1] == 0);
                    //При несоблюдении следующих условий значения в массиве temp останутся false
                    //кроме правого края
                    if (j < field[i].length - 1) {
                        temp.set(Neighbor.TOPRIGHT.getNumber(), field[i - 1][j + 1] == 0);
                        temp.set(Neighbor.RIGHT.getNumber(), field[i][j + 1] == 0);
                        if (i < field.length - 1) {//кроме нижнего края
                            temp.set(Neighbor.BOTTOMRIGHT.getNumber(), field[i + 1][j + 1] == 0);
                        }
                    }
                    if (i < field.length - 1) {//кроме нижнего края
                        temp.set(Neighbor.BOTTOM.getNumber(), field[i + 1][j] == 0);
                        temp.set(Neighbor.BOTTOMLEFT.getNumber(), field[i + 1][j - 1] == 0);
                    }
                }
                //Дальше идёт формирование спрайта стены для каждого квадратика
                //Картинка каждой четвертинки зависит от стен в двух прилегающих сторонах и в углу между ними
                if (temp.get(Neighbor.TOP.getNumber())) {//Стена сверху
                    if (temp.get(Neighbor.LEFT.getNumber()) && temp.get(Neighbor.TOPLEFT.getNumber())) {//Стены слева и сверху слева
                        wallBitmaps.add(0, bitmapImages.getWall());//Сплошная стена
                    } else if (temp.get(Neighbor.LEFT.getNumber())) {//Стена слева, а в углу нет
                        wallBitmaps.add(0, bitmapImages.getWallCornerUpLeft());
                    } else {//Слева стены нет
                        wallBitmaps.add(0, bitmapImages.getWallVetical());
                    }
                } else if (temp.get(Neighbor.LEFT.getNumber())) {//Сверху нет а слева есть
                    wallBitmaps.add(0, bitmapImages.getWallHorizontal());//Горизонтальная стена
                } else {//Сверху и слева нет, это вершина
                    wallBitmaps.add(0, bitmapImages.getWallCornerDownRight());
                }

                if (temp.get(Neighbor.TOP.getNumber())) {//Стена сверху
                    if (temp.get(Neighbor.RIGHT.getNumber()) && temp.get(Neighbor.TOPRIGHT.getNumber())) {//Стены справа и сверху справа
                        wallBitmaps.add(1, bitmapImages.getWall());//Сплошная стена
                    } else if (temp.get(Neighbor.RIGHT.getNumber())) {//Стена справа, а в углу нет
                        wallBitmaps.add(1, bitmapImages.getWallCornerUpRight());
                    } else {//Справа стены нет
                        wallBitmaps.add(1, bitmapImages.getWallVetical());
                    }
                } else if (temp.get(Neighbor.RIGHT.getNumber())) {//Сверху нет а справа есть
                    wallBitmaps.add(1, bitmapImages.getWallHorizontal());//Горизонтальная стена
                } else {//Сверху и справа нет, это вершина
                    wallBitmaps.add(1, bitmapImages.getWallCornerDownLeft());
                }

                if (temp.get(Neighbor.BOTTOM.getNumber())) {//Стена снизу
                    if (temp.get(Neighbor.RIGHT.getNumber()) && temp.get(Neighbor.BOTTOMRIGHT.getNumber())) {//Стены справа и снизу справа
                        wallBitmaps.add(2, bitmapImages.getWall());//Сплошная стена
                    } else if (temp.get(Neighbor.RIGHT.getNumber())) {//Стена справа, а в углу нет
                        wallBitmaps.add(2, bitmapImages.getWallCornerDownRight());
                    } else {//Справа стены нет
                        wallBitmaps.add(2, bitmapImages.getWallVetical());
                    }
                } else if (temp.get(Neighbor.RIGHT.getNumber())) {//Снизу нет а справа есть
                    wallBitmaps.add(2, bitmapImages.getWallHorizontal());//Горизонтальная стена
                } else {//Снизу и справа нет, это вершина
                    wallBitmaps.add(2, bitmapImages.getWallCornerUpLeft());
                }

                if (temp.get(Neighbor.BOTTOM.getNumber())) {//Стена снизу
                    if (temp.get(Neighbor.LEFT.getNumber()) && temp.get(Neighbor.BOTTOMLEFT.getNumber())) {//Стены слева и снизу слева
                        wallBitmaps.add(3, bitmapImages.getWall());//Сплошная стена
                    } else if (temp.get(Neighbor.LEFT.getNumber())) {//Стена слева, а в углу нет
                        wallBitmaps.add(3, bitmapImages.getWallCornerDownLeft());
                    } else {//Слева стены нет
                        wallBitmaps.add(3, bitmapImages.getWallVetical());
                    }
                } else if (temp.get(Neighbor.LEFT.getNumber())) {//Снизу нет а слева есть
                    wallBitmaps.add(3, bitmapImages.getWallHorizontal());//Горизонтальная стена
                } else {//Снизу и слева нет, это вершина
                    wallBitmaps.add(3, bitmapImages.getWallCornerUpRight());
                }

                int x = j * celSize;// Координата экрана по иксу
                int y = i * celSize;// Координата экрана по игреку
                //рисование фона ячейки, а для стены (код 0) - её четвертинок
                canvas.drawRect(x, y, x + celSize, y + celSize, p);
                if (field[i][j] == 0) {
                    canvas.drawBitmap(wallBitmaps.get(0), x, y, p);
                    // celSize / 2 is integer division: with celSize 25 the right and bottom
                    // quarters start at offset 12.
                    canvas.drawBitmap(wallBitmaps.get(1), x + celSize / 2, y, p);
                    canvas.drawBitmap(wallBitmaps.get(2), x + celSize / 2, y + celSize / 2, p);
                    canvas.drawBitmap(wallBitmaps.get(3), x, y + celSize / 2, p);
                }
                //Ключ перекрестка по координатам ячейки
                int key = (i * 3 + j * 11) * (i * i);
                // The key above must match the formula in drawMap, which looks arrow cells up by
                // it. For example, i=2, j=1 gives (6+11)*4 = 68.
                if (field[i][j] > 0) {//Если в эту ячейку мог ходить пакман
                    int wallCount = 0;//количество соседних стен
                    // Bits mark walls, not open ways. A horizontal corridor with walls above and
                    // below has mask 2+8 = 10.
                    int directionNumber = 0;//битовая маска соседних стен
                    /*
                     * Биты маски: 1 - слева, 2 - сверху, 4 - справа, 8 - снизу
                     */
                    //Сверху
                    if (temp.get(Neighbor.TOP.getNumber())) {
                        directionNumber += 2;
                        wallCount++;
                    }
                    //Слева
                    if (temp.get(Neighbor.LEFT.getNumber())) {
                        directionNumber++;
                        wallCount++;
                    }
                    //Справа
                    if (temp.get(Neighbor.RIGHT.getNumber())) {
                        directionNumber += 4;
                        wallCount++;
                    }
                    //Снизу
                    if (temp.get(Neighbor.BOTTOM.getNumber())) {
                        directionNumber += 8;
                        wallCount++;
                    }
                    //Если это ячейка со стрелкой или не прямой коридор, значит перекресток
                    if (field[i][j] == 3 || wallCount == 0 || wallCount == 1 || wallCount >= 3
                            || wallCount == 2 && ((directionNumber & 2) == 0 || (directionNumber & 8) == 0)
                            && ((directionNumber & 1) == 0 || (directionNumber & 4) == 0)) {
                        // The condition above excludes only straight corridors, mask 10 or 5 with
                        // two walls. A turn such as left and top walls (mask 3) still counts. &&
                        // binds tighter than ||, so the two bracketed tests apply only when
                        // wallCount == 2. Arrow cells always count.
                        intersectionPositions.add(new Pos(i, j));
                        // An existing intersection with the same wall mask is kept so its state
                        // survives a rebuild. It is replaced only when the walls differ.
                        if (directions.get(key) == null || directions.get(key).getWalls() != directionNumber) {
                            directions.put(key, new Intersection(key, directionNumber, (field[i][j] == 3)));
                        }
                    }
                    //Стартовые позиции персонажей
                    if (field[i][j] >= 4) {
                        // Temporary intersection, never stored, used only to pick a starting
                        // direction from the wall mask. Codes 9 and up pass the check above but
                        // create no character.
                        Intersection ind = new Intersection(key, directionNumber, false);
                        //пакман
                        if (field[i][j] == 4) {
                            // If several cells hold code 4, the last one scanned wins. With none,
                            // pacman stays null.
                            pacman = new Pacman(x, y, ind.getCurrentDirrection(), celSize);
                        }
                        //Инициализация блинки
                        if (field[i][j] == 5) {
                            // Ghosts are listed in row-major scan order, not by type.
                            ghosts.add(new Blinky(x, y, ind.getCurrentDirrection(), celSize));
                        }
                        //Инициализация пинки
                        if (field[i][j] == 6) {
                            ghosts.add(new Pinky(x, y, ind.getCurrentDirrection(), celSize));
                        }
                        //Инициализация инки
                        if (field[i][j] == 7) {
                            ghosts.add(new Inky(x, y, ind.getCurrentDirrection(), celSize));
                        }
                        //Инициализация клайда
                        if (field[i][j] == 8) {
                            ghosts.add(new Clyde(x, y, ind.getCurrentDirrection(), celSize));
                        }
                    }
                }
            }
        }
        //Сохраняем все в movement
        movement.setGhosts(ghosts);
        movement.setPacman(pacman);
        movement.setDirections(directions);
        movement.setIntersectionPositions(intersectionPositions);
        return bitmap;//возвращаем готовое изображение поля
    }

    /**
     * Рисует уровень и возвращает его в виде битмапа,
     * по которому потом можно рисовать.
     *
     * @param map         Карта уровня
     * @param mPaint      Кисть для отрисовки
     * @param celSize     Размер ячейки поля
     * @param tiledBitmap Четвертинки стен для каждой позиции
     * @return Битмап поля
     */
    public static Bitmap drawField(short[][] map, Paint mPaint, int celSize, Map<Pos, ArrayList<Bitmap>> tiledBitmap) {
        // Every wall cell needs a four-bitmap list in tiledBitmap, in the same quarter order as
        // createView. Lookup with a fresh Pos finds it only if Pos compares by coordinates.
        Bitmap bitmap = Bitmap.createBitmap(map[0].length * celSize, map.length * celSize, Bitmap.Config.ARGB_8888);//Битмап всего поля
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < map.length; i++) {
            for (int j = 0; j < map[i].length; j++) {
                int x = j * celSize;// Координата экрана по иксу
                int y = i * celSize;// Координата экрана по игреку
                //рисование фона ячейки, а для стены (код 0) - её четвертинок
                canvas.drawRect(x, y, x + celSize, y + celSize, mPaint);
                if (map[i][j] == 0) {//если стена
                    ArrayList<Bitmap> bitmaps = tiledBitmap.get(new Pos(i, j));
                    canvas.drawBitmap(bitmaps.get(0), x, y, mPaint);
                    canvas.drawBitmap(bitmaps.get(1), x + celSize / 2, y, mPaint);
                    canvas.drawBitmap(bitmaps.get(2), x + celSize / 2, y + celSize / 2, mPaint);
                    canvas.drawBitmap(bitmaps.get(3), x, y + celSize / 2, mPaint);
                }
            }
        }
        return bitmap;
    }

    /**
     * Draws the prebuilt field bitmap, then food and arrows over it, on every call. The paint is
     * left black on return.
     */
    public static void drawMap(Canvas canvas, short[][] map, Paint mPaint, int celSize, Bitmap map2, BitmapImages bitmapImages, Movement movement) {
        canvas.drawBitmap(map2, 0, 0, mPaint);//Рисуем нашу карту уровня
        for (int i = 0; i < map.length; i++) {//Рисуем еду поверх поля
            for (int j = 0; j < map[i].length; j++) {
                int x = j * celSize;// Координата экрана по иксу
                int y = i * celSize;// Координата экрана по игреку
                //проверяем какой номер у ячейки, еду или силу или стрелку
                mPaint.setColor(Color.YELLOW);//Устанавливаем желтый цвет для еды
                if (map[i][j] == 2) {
                    canvas.drawCircle(x + celSize / 2, y + celSize / 2, celSize / 10, mPaint);//Простая еда
                }
                if (map[i][j] == 9) {
                    // A power pellet's radius is twice that of food: celSize 40 gives 8 against 4.
                    canvas.drawCircle(x + celSize / 2, y + celSize / 2, celSize / 5, mPaint);//Большая сила
                }
                //Стрелка для обхода
                if (map[i][j] == 3) {
                    if (movement.getMovementMode() == MovementMode.ARROWS) {
                        // Same key formula as createView, which registers every code-3 cell as an
                        // intersection under it.
                        Intersection ind = movement.getDirections().get((i * 3 + j * 11) * (i * i));
                        if (ind.getCurrentDirrection() == Direction.DOWN) {
                            canvas.drawBitmap(bitmapImages.getArrowDown(), x, y, mPaint);
                        } else if (ind.getCurrentDirrection() == Direction.RIGHT) {
                            canvas.drawBitmap(bitmapImages.getArrowRight(), x, y, mPaint);
                        } else if (ind.getCurrentDirrection() == Direction.LEFT) {
                            canvas.drawBitmap(bitmapImages.getArrowLeft(), x, y, mPaint);
                        } else {
                            // Any other direction, including UP, shows the up arrow.
                            canvas.drawBitmap(bitmapImages.getArrowUp(), x, y, mPaint);
                        }
                    } else {
                        // Outside arrow mode, an arrow cell looks like ordinary food.
                        canvas.drawCircle(x + celSize / 2, y + celSize / 2, celSize / 10, mPaint);
                    }
                }
                mPaint.setColor(Color.BLACK);
            }
        }
    }

    /**
     * Draws only ordinary food and uses the paint's color as given. celSize / 2 is still integer
     * division despite the float coordinates.
     */
    public static void drawPellets(Canvas canvas, short[][] map, Paint mPaint, int celSize) {
        for (int i = 0; i < map.length; i++) {//Рисуем еду поверх поля
            for (int j = 0; j < map[i].length; j++) {
                float x = j * celSize;// Координата экрана по иксу
                float y = i * celSize;// Координата экрана по игреку
                //рисуем только простую еду
                if (map[i][j] == 2) {
                    canvas.drawCircle(x + celSize / 2, y + celSize / 2, celSize / 10, mPaint);//Простая еда
                }
            }
        }
    }
}
