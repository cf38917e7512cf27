/*
 * A path as a list of positions with two running figures: the length travelled along it and the
 * distance from its last position to a goal, both updated on each addToTail with Movement.dist.
 */
package com.obbevel.paxman.masters.charaters;

import com.obbevel.paxman.masters.logic.Movement;
import com.obbevel.paxman.masters.logic.Pos;

import java.util.LinkedList;

public class Path {

    private LinkedList<Pos> path = new LinkedList<>();
    private float distance = 0f;
    private float distToFinish = 0f;

    public Path() {

    }

    /**
     * The first position adds no length; distToFinish is recomputed from the new tail each time,
     * so it reflects only the latest finish passed in.
     */
    public void addToTail(Pos pos, Pos finish) {

        if (!path.isEmpty()) {

            distance += Movement.dist(path.getLast().getCol(),
                    path.getLast().getRow(), pos.getCol(), pos.getRow());
        }

        path.add(pos);
        distToFinish = Movement.dist(path.getLast().getCol(), path.getLast()
                .getRow(), finish.getCol(), finish.getRow());

    }

    public void clear() {

        path.clear();
        distance = 0f;
        distToFinish = 0f;

    }

    public float getDistToFinish() {

        return distToFinish;
    }

    public float getDistance() {

        return distance;
    }

    public LinkedList<Pos> getPath() {

        return path;
    }

    public void setDistToFinish(float distToFinish) {

        this.distToFinish = distToFinish;

    }

    public void setDistance(float distance) {

        this.distance = distance;

    }

    public void setPath(LinkedList<Pos> path) {

        this.path = path;
    }

    /**
     * LinkedList.clone is shallow, so the copy gets its own list but shares the Pos objects.
     */
    @Override
    public Path clone() {

        Path tempPath = new Path();
        tempPath.setPath((LinkedList<Pos>) path.clone());
        tempPath.setDistance(distance);
        tempPath.setDistToFinish(distToFinish);

        return tempPath;

    }

}
