/*
 * Presents several AppAdapter instances as one continuous list by mapping a flat position onto the
 * section that holds it. Counts, items and row views are all delegated to the child adapters, so
 * each section keeps its own data and view binding.
 */
package com.cyrero.movebond.bleTask.notification;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SectionedAdapter extends AppAdapter {

    class Section {
        AppAdapter adapter;

        Section(AppAdapter adapter) {
            this.adapter = adapter;
        }
    }

    private List<Section> sections = new ArrayList<Section>();

    public SectionedAdapter() {
    }

    public void addSection(AppAdapter adapter) {
        this.sections.add(new Section(adapter));
    }

    @Override
    public Object getItem(int position) {
        // Walks sections in insertion order, subtracting each size: with sections of 3 and 5
        // items, position 4 skips the first (4-3=1) and returns item 1 of the second.
        for (Section section : this.sections) {
            int size = section.adapter.getCount();
            // check if position inside this section
            if (position < size) {
                return section.adapter.getItem(position);
            }
            // otherwise jump into next section
            position -= size;
        }
        // Positions at or beyond the total count fall through every section and yield null.
        return null;
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Section section : this.sections) {
            total += section.adapter.getCount();
        }
        return total;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (Section section : this.sections) {
            int size = section.adapter.getCount();
            if (position < size) {
                return section.adapter.getView(position, convertView, parent);
            }
            position -= size;
        }
        return null;
    }

    @Override
    public void notifyDataSetChanged() {
        for (Section section : this.sections) {
            section.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
