package org.mule.weave.v2.module.reader

/**
  * An append-only list of long pages. The page table doubles when full; the pages themselves are
  * never copied.
  */
class GrowableArray {

  private var pages: Array[Array[Long]] = new Array[Array[Long]](8)
  private var _size: Int = 0

  def +=(page: Array[Long]): GrowableArray = {
    if (_size == pages.length) {
      pages = java.util.Arrays.copyOf(pages, pages.length * 2)
    }
    pages(_size) = page
    _size += 1
    this
  }

  def size: Int = _size

  def getLongArrayAt(index: Int): Array[Long] = {
    if (index < 0 || index >= _size) {
      throw new IndexOutOfBoundsException("Page index out of range: " + index + " size is: " + _size)
    }
    pages(index)
  }
}
