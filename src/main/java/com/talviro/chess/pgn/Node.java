/*
 * Holds a generic tree in which each node keeps its payload, a child list created only on first
 * insert, and a back-link to its parent. addChild and insertChild set that back-link, so getParent
 * can walk upward. getChildren hands back a fresh empty list while no child exists.
 */
package com.talviro.chess.pgn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Node<T> implements Serializable {

	public List<Node<T>> children;
	public T data;
	private Node<T> parent;

	public void addChild(Node<T> child) {
		if (children == null)
			children = new ArrayList<Node<T>>();
		children.add(child);
		child.parent = this;
	}

	public void insertChild(int index, Node<T> child) {
		if (index == getChildCount()) {
			addChild(child);
		} else {
			// get is called only for its bounds check, so an index past the end fails before
			// anything is inserted.
			children.get(index);
			children.add(index, child);
			child.parent = this;
		}
	}

	@Override
	public String toString() {
		return "{" + data + getChildren() + "}";
	}

	public List<Node<T>> getChildren() {
		return (children == null) ? new ArrayList<Node<T>>() : children;
	}

	public int getChildCount() {
		if (children == null)
			return 0;
		return children.size();
	}

	public Node<T> getParent() {
		return parent;
	}

	public boolean hasChildren() {
		return getChildCount() > 0;
	}
	
	public void clearParent ( final Node<T> parentNode) {
		parent = null;
	}

}
