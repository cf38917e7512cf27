package com.obbevel.common.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Shows a Board in a grid view, row by row: position = row * cols + col, the item is the Cell.
 */
public class BoardAdapter extends BaseAdapter {

    private final Board board;

    public BoardAdapter(Board board) {
        this.board = board;
    }

    @Override
    public int getCount() {
        return board.getRows() * board.getCols();
    }

    @Override
    public Object getItem(int position) {
        return board.get(position / board.getCols(), position % board.getCols());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return board.get(position / board.getCols(), position % board.getCols());
    }
}
