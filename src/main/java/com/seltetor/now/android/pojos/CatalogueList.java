/*
 * Holds one page of catalogue results: the catch-up items, the page number and size, and the total
 * count. It also holds named subsections, whose items carry an endpoint and an active flag. Both
 * lists start out empty and have no setters, so callers fill them through the live lists that the
 * getters return.
 */
package com.seltetor.now.android.pojos;

import java.util.ArrayList;
import java.util.List;

public class CatalogueList
{
	private List<CatchupDetails> catalogItems = new ArrayList<>();
	private int page;
	private int pageSize;
	private List<Subsection> subsections = new ArrayList<>();
	private int total = 0;

	public List<CatchupDetails> getCatalogItems()
	{
		return catalogItems;
	}

	public int getPage()
	{
		return page;
	}

	public int getPageSize()
	{
		return pageSize;
	}

	public List<Subsection> getSubsections()
	{
		return subsections;
	}

	public int getTotal()
	{
		return total;
	}

	/**
	 * The Integer is unboxed into an int field, so passing null throws NullPointerException
	 * instead of leaving the page unset. The same applies to setPageSize and setTotal.
	 */
	public void setPage(Integer page)
	{
		this.page = page;
	}

	public void setPageSize(Integer pageSize)
	{
		this.pageSize = pageSize;
	}

	public void setTotal(Integer total)
	{
		this.total = total;
	}

	public static class Subsection
	{
		private List<SubsectionItem> items = new ArrayList<>();
		private String name;

		public List<SubsectionItem> getItems()
		{
			return items;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}
	}

	/**
	 * It serves as a FilterOption through getName. isActive is a Boolean object, so getActive
	 * returns null until setActive is called.
	 */
	public static class SubsectionItem implements FilterOption
	{
		private Boolean isActive;
		private String endpoint;
		private String name;

		public Boolean getActive()
		{
			return isActive;
		}

		public String getEndpoint()
		{
			return endpoint;
		}

		@Override
		public String getName()
		{
			return name;
		}

		public void setActive(Boolean active)
		{
			isActive = active;
		}

		public void setEndpoint(String endpoint)
		{
			this.endpoint = endpoint;
		}

		public void setName(String name)
		{
			this.name = name;
		}
	}
}
