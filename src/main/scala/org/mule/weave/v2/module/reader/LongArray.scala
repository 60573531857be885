/*
 * Stores longs in fixed pages of 2^exp elements held in a GrowableArray, so growing never copies
 * existing data. An index splits into a page number (its high bits) and an offset (its low bits).
 * capacity is the page count times the page size, and _size is the number of elements in use.
 * clear and resize only move _size and keep the pages for reuse, and close frees nothing.
 */
package org.mule.weave.v2.module.reader

class LongArray(exp: Int = 10) extends ILongArray {

  // exp must be positive; the default 10 gives pages of 1024 longs.
  if (exp <= 0) {
    throw new IllegalArgumentException
  }
  private val PAGE_SIZE: Int = 1 << exp
  private val pages: GrowableArray = new GrowableArray
  private var capacity: Long = 0
  private var _size: Long = 0
  private val MAX_PAGE_INDEX_MASK: Int = PAGE_SIZE - 1

  /**
   * Offset of the next free slot in page _size >>> exp; with exp 10 and _size 1500 this is 476,
   * and it is 0 whenever _size is a multiple of the page size.
   */
  private def elemCountInLastPage: Int = (_size & MAX_PAGE_INDEX_MASK).toInt

  override def ++=(longArray: scala.Array[Long]): LongArray = {
    if (longArray == null) {
      throw new NullPointerException
    }

    var lastPage: Array[Long] = null
    var lastPageIndex = -1
    if (pages.size == 0) {
      val page: Array[Long] = new Array[Long](PAGE_SIZE)
      pages += page
      capacity = PAGE_SIZE
      lastPage = page
      lastPageIndex = 0 //first page
    } else {
      // page with free space or last existing page, whatever comes first
      lastPageIndex = Math.min(_size >>> exp, pages.size - 1).toInt
      lastPage = pages.getLongArrayAt(lastPageIndex)
    }

    val newSize = _size + longArray.length
    // The strict comparison sends newSize equal to capacity to the branch that adds pages, where
    // zero new pages are computed.
    if (newSize < capacity) {
      val pagesInUse = lastPageIndex + 1 // pages are 0 based
      // pagesInUse << exp is the slot count through the last page in use; with exp 10, _size 1500
      // and 600 new elements, 2100 is not under 2048, so the copy spills into following pages that
      // already exist.
      val fitsInCurrentPages = newSize < (pagesInUse << exp)
      if (fitsInCurrentPages) { // just copy into pages
        System.arraycopy(longArray, 0, lastPage, elemCountInLastPage, longArray.length)
      } else { // it does not fit in current pages so a new page is needed
        // copy partially into last page
        val freeSpaceInLastPage = PAGE_SIZE - elemCountInLastPage
        System.arraycopy(longArray, 0, lastPage, elemCountInLastPage, freeSpaceInLastPage)
        // copy data into new pages
        val remainderToAdd: Int = longArray.length - freeSpaceInLastPage
        // Full pages the remainder fills; the leftover that goes into one more page is
        // remainderToAdd & MAX_PAGE_INDEX_MASK.
        val numOfPagesToAdd = remainderToAdd >>> exp
        var alreadyAdded = freeSpaceInLastPage
        var newPageNum = 1

        //copy over PAGE_SIZEed chunks
        while (newPageNum <= numOfPagesToAdd) {
          System.arraycopy(longArray, alreadyAdded, pages.getLongArrayAt(lastPageIndex + newPageNum), 0, PAGE_SIZE)
          alreadyAdded += PAGE_SIZE
          newPageNum += 1
        }

        //copy leftovers
        System.arraycopy(longArray, alreadyAdded, pages.getLongArrayAt(lastPageIndex + newPageNum), 0, remainderToAdd & MAX_PAGE_INDEX_MASK)
      }
      _size += longArray.length
    } else {
      // Ceiling of newSize over the page size; with exp 10 and newSize 2500 this is 2 + 1 = 3
      // pages.
      val newTotalPageCount: Int = ((newSize >>> exp) + (if ((newSize & MAX_PAGE_INDEX_MASK) > 0) 1 else 0)).toInt
      val currentPageCount: Int = (capacity >>> exp).toInt
      val numOfPagesToAdd: Int = newTotalPageCount - currentPageCount
      // The free space of the existing pages is filled page by page; after clear or resize it may
      // span several pages.
      val freeSpace = (capacity - _size).toInt
      var copied = 0
      var pageIndex = lastPageIndex
      var pageOffset = elemCountInLastPage
      while (copied < freeSpace) {
        val toCopy = Math.min(PAGE_SIZE - pageOffset, freeSpace - copied)
        System.arraycopy(longArray, copied, pages.getLongArrayAt(pageIndex), pageOffset, toCopy)
        copied += toCopy
        pageIndex += 1
        pageOffset = 0
      }

      for (pageNum <- 0 until numOfPagesToAdd) {
        val newBuffer: Array[Long] = new Array[Long](PAGE_SIZE)
        val isLastPage = pageNum == numOfPagesToAdd - 1
        val lengthToCopy: Long =
          if (isLastPage)
            // The last new page takes whatever is left after the earlier new pages and the
            // capacity - _size elements placed in existing space.
            newSize - PAGE_SIZE * pageNum - capacity
          else
            PAGE_SIZE

        // The source offset skips the elements already copied into existing capacity.
        val srcPos: Int = (PAGE_SIZE * pageNum + capacity - _size).toInt
        System.arraycopy(longArray, srcPos, newBuffer, 0, lengthToCopy.toInt)
        pages += newBuffer
      }
      _size += longArray.length
      capacity += numOfPagesToAdd * PAGE_SIZE
    }
    this
  }

  final def +=(n: Long): LongArray = {
    // With _size equal to capacity, the next slot is always offset 0 of a new page, which is why
    // the else branch writes at newBuffer(0).
    if (_size < capacity) {
      val longs: Array[Long] = pages.getLongArrayAt((_size >>> exp).toInt)
      longs(elemCountInLastPage) = n
    } else {
      val newBuffer: Array[Long] = new Array[Long](PAGE_SIZE)
      capacity += PAGE_SIZE
      pages += newBuffer
      newBuffer(0) = n
    }
    _size += 1
    this
  }

  final def apply(index: Long): Long = {
    if (index >= size) {
      // AIOOBE for negative indexes as required
      throw new IndexOutOfBoundsException("Array index out of range: " + index + " max is :" + size)
    }
    val pageNum: Int = (index >>> exp).toInt
    val offset: Int = (index & MAX_PAGE_INDEX_MASK).toInt
    val page: Array[Long] = pages.getLongArrayAt(pageNum)
    page(offset)
  }

  final def clear() = {
    _size = 0L
  }

  final def resize(newSize: Long): Boolean = {
    // Growing within capacity exposes whatever values remain in the pages from earlier use.
    val shouldResize: Boolean = newSize <= capacity && newSize >= 0
    if (shouldResize) {
      _size = newSize
    }
    shouldResize
  }

  final def getPageSize: Long = PAGE_SIZE

  final def getCapacity: Long = capacity

  override def size: Long = _size

  /**
   * Unlike apply, update does not compare index with size.
   */
  override def update(index: Long, newValue: Long): Unit = {
    val pageNum: Int = (index >>> exp).toInt
    val offset: Int = (index & MAX_PAGE_INDEX_MASK).toInt
    val page: Array[Long] = pages.getLongArrayAt(pageNum)
    page(offset) = newValue
  }

  override def close(): Unit = {

  }

  override def isPersisted: Boolean = false
}
